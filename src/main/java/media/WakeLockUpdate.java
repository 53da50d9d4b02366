/*
 * Wraps the ComponentHolder that a wake lock update acts on.
 */
package media;

import core.ComponentHolder;

public class WakeLockUpdate {

    public final ComponentHolder holder;

    public WakeLockUpdate(ComponentHolder holder) {
        this.holder = holder;
    }
}
