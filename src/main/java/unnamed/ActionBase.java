package unnamed;

/**
 * Abstract Transformer2 that declares no members of its own.
 */
public abstract class ActionBase implements Transformer2
{
}
