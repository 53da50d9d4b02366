/*
 * A back-reference from renderer events to the owning PlayerCore.
 */
package player;

public class ComponentListener {

    public final PlayerCore owner;

    public ComponentListener(PlayerCore owner) {
        this.owner = owner;
    }
}
