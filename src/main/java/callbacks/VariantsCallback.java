/*
 * A marker subtype of FlagCallback, used for flag variant replies; it adds no methods.
 */
package callbacks;

import flags.FlagCallback;

public interface VariantsCallback extends FlagCallback {
}
