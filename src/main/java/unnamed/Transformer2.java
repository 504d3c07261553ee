package unnamed;

/**
 * Maps one object to another, with unchecked input and result types.
 */
public interface Transformer2 extends Transformer {

    Object transform(Object input);

}
