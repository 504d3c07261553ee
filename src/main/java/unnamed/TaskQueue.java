package unnamed;

import java.util.concurrent.ConcurrentLinkedDeque;

/** A lock-free queue of pending tasks. */
public final class TaskQueue extends ConcurrentLinkedDeque<Object> {
}
