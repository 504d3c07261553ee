/*
 * Link from a parent job to a child, through which the child reports its cancellation cause.
 */
package unnamed;

/** A parent's link to a child job; true if the parent takes the child's cancellation. */
public interface ChildHandle {
    boolean childCancelled(Throwable cause);
}
