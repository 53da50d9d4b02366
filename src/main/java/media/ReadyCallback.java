/*
 * A signal invoked once something is ready; it carries no data.
 */
package media;

public interface ReadyCallback {
    void onReady();
}
