package unnamed;

/** An activity's lifecycle as plugins see it. */
public interface LifecycleSource {
}
