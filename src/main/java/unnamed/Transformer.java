package unnamed;

/**
 * A single-argument function that takes and returns untyped values.
 */
public interface Transformer {
    Object transform(Object obj);
}
