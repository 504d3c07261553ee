/*
 * Base frame for one step of a suspending call. Subclasses implement resume, and resumeWith runs
 * it and passes the outcome on to the completion.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * The frame of a suspended call (kotlin BaseContinuationImpl): resume runs its next step, and
 * resumeWith hands the step's result, or its failure, to the completion unless it suspended again.
 */
public abstract class ContinuationFrame implements StackFrame {
    public final ResultSink completion;

    public ContinuationFrame(ResultSink completion) {
        this.completion = completion;
    }

    public abstract Object resume(Object result);

    public CoroutineContext getContext() {
        return completion.getContext();
    }

    @Override
    public StackFrame callerFrame() {
        // Exposes the caller only when the completion is itself a frame, so a stack walk stops at
        // any other completion.
        return completion instanceof StackFrame ? (StackFrame) completion : null;
    }

    public final void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = resume(result);
            // A step that suspended returns without touching the completion.
            if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return;
        } catch (Throwable t) {
            // A thrown exception becomes a Failure value, so the completion receives it as a
            // result instead of a throw.
            outcome = new Failure(t);
        }
        completion.resume(outcome);
    }
}
