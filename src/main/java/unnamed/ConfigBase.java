/*
 * Abstract base whose constructors keep no state; subclasses supply createStore, and init does
 * nothing.
 */
package unnamed;

public abstract class ConfigBase
{
    public ConfigBase()
    {
        this(new WindowInsetsWrapper());
    }

    public final void init()
    {
    }

    public abstract WindowInsetsWrapper createStore();

    public ConfigBase(WindowInsetsWrapper store)
    {
    }
}
