package unnamed;

/** One part of a KeyTriple. */
public interface Key {
}
