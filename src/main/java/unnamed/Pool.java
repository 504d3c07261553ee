package unnamed;

/** Base of a pool's states. */
public abstract class Pool {
}
