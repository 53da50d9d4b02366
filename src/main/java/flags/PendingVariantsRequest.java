/*
 * A callback wrapper that ignores the fetched value and answers the wrapped callback with whatever
 * variants the flags hold when the result arrives.
 */
package flags;

import callbacks.VariantsCallback;

public class PendingVariantsRequest implements VariantsCallback {

    private final FeatureFlags flags;
    private final VariantsCallback callback;

    public PendingVariantsRequest(FeatureFlags flags, VariantsCallback callback) {
        this.flags = flags;
        this.callback = callback;
    }

    @Override
    public void onResult(Object fetched) {
        callback.onResult(flags.currentVariants());
    }
}
