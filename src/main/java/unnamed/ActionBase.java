package unnamed;

/**
 * Abstract Transformer that declares no members of its own.
 */
public abstract class ActionBase implements Transformer
{
}
