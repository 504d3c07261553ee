package unnamed;

/** A platform level that LimitedDispatcher reads. */
public abstract class Platform {
    public static int level;
}
