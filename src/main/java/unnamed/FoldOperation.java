/*
 * Supplies the fold functions as shared singletons that differ only in mode. Each takes two
 * arguments, as Function2 requires.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * The context folds UpdateUtils runs (kotlinx ThreadContext and foldCopies). No element in this
 * tree is a thread-context or copyable element, so modes 0-3 (restore lookup, count, update,
 * has-copyable) keep the accumulator and modes 4-5 (the copy folds) add each element to it.
 */
public final class FoldOperation extends Lambda<Object> implements Function2<Object, CoroutineContext.Element, Object> {
    public static final FoldOperation RESTORE = new FoldOperation(2, 0);
    public static final FoldOperation COUNT = new FoldOperation(2, 1);
    public static final FoldOperation UPDATE = new FoldOperation(2, 2);
    public static final FoldOperation HAS_COPYABLE = new FoldOperation(2, 3);
    public static final FoldOperation FOLD_COPIES = new FoldOperation(2, 4);
    public final int mode;

    /**
     * arity is passed on to Lambda, and every constant here uses 2.
     */
    public FoldOperation(int arity, int mode) {
        super(arity);
        this.mode = mode;
    }

    @Override
    public Object invoke(Object acc, CoroutineContext.Element element) {
        // Modes 0 to 3 return the accumulator unchanged. Mode 4 and above casts it to
        // CoroutineContext and adds the element with plus, so for those modes the accumulator must
        // be a context.
        return mode >= 4 ? ((CoroutineContext) acc).plus(element) : acc;
    }
}
