/*
 * Receives one untyped result from a flag operation.
 */
package flags;

public interface FlagCallback {
    void onResult(Object value);
}
