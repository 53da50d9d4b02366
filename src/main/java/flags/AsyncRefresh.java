package flags;

/** Refresh mode: loaded flags are served at once while a refresh runs in the background. */
public class AsyncRefresh {
}
