package player;

/** The player's listener for its components' events. */
public class ComponentListener {

    public final PlayerCore owner;

    public ComponentListener(PlayerCore owner) {
        this.owner = owner;
    }
}
