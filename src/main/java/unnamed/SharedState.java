package unnamed;

/** The state object UpdateUtils.STATE holds; nothing reads or writes it. */
public final class SharedState {
}
