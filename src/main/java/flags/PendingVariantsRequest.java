package flags;

import callbacks.VariantsCallback;

/** Waits on a fetch, then answers its callback with the current variants. */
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
