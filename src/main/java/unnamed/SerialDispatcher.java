package unnamed;

/** Marks a dispatcher that LimitedDispatcher may use directly. */
public interface SerialDispatcher {
}
