/*
 * Receives an integer network type code once it has been resolved.
 */
package media;

public interface NetworkTypeObserver {
    void onNetworkTypeChanged(int networkType);
}
