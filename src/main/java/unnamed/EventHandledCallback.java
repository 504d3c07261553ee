package unnamed;

/** Told whether the framework handled a key event. */
public interface EventHandledCallback {
    void onHandled(boolean handled);
}
