package callbacks;

import flags.FlagCallback;

/** Told the outcome of a flags fetch, or handed the variants. */
public interface VariantsCallback extends FlagCallback {
}
