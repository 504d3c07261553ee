package unnamed;

/**
 * Gives access to a coroutine context through getProvider.
 */
public interface ConfigSource {
    CoroutineContext getProvider();
}
