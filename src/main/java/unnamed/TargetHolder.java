/*
 * A mutable holder for the camera helper.
 */
package unnamed;

/** Holds the camera helper whose torch state BooleanSetTask sets. */
public final class TargetHolder {
    public EngineHelper target;
}
