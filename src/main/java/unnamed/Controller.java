package unnamed;

/** What a Lifecycled gives access to. */
public interface Controller {
}
