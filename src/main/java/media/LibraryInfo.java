package media;

public class LibraryInfo {

    /** Not a compile-time constant, so reading it initialises this class. */
    public static final String TAG = LibraryInfo.class.getSimpleName();
}
