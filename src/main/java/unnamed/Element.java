package unnamed;

/** An element of a list. */
public interface Element {
}
