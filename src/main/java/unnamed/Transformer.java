package unnamed;

/**
 * A single-argument function that takes and returns untyped values.
 * Maps one object to another, with unchecked input and result types.
 */
public interface Transformer {
    Object transform(Object input);
}
