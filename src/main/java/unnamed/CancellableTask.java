/*
 * Holds one coroutine waiter that completes at most once, with a value or a cancellation, and
 * races that completion against getResult through two atomic fields. complete moves state from
 * ActiveMarker to the final value with a single compare-and-swap. The decision bits record whether
 * getResult suspended first or the result arrived first, and only in the first case is the waiter
 * woken through delegate. onCancellation puts a cell index in the low bits of decision so that
 * cancel can tell the segment which cell to mark.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * A continuation resumed once or cancelled (kotlinx CancellableContinuationImpl, cut to the members
 * used). state is ActiveMarker until a result or an ExceptionalState is stored. decision holds
 * undecided (0), suspended (1) or resumed (2) in bits 29 and up, and a cancellable cell index below.
 */
public final class CancellableTask {
    public static final long STATE_OFFSET = UnsafeAccess.offset(CancellableTask.class, "state");
    public static final long DECISION_OFFSET = UnsafeAccess.offset(CancellableTask.class, "decision");
    public static final NamedMarker resumeToken = new NamedMarker("RESUME_TOKEN", 3);
    /**
     * Mask for the low 29 bits of decision. As the starting value it means undecided with no cell
     * index set, and cancel skips the segment while the index still equals it.
     */
    public static final int NO_INDEX = 536870911;
    public final ResultSink delegate;
    public final int resumeMode;
    public volatile Object state = ActiveMarker.INSTANCE;
    public volatile int decision = NO_INDEX;
    public volatile DisposableHandle parentHandle;
    public Segment cancelSegment;

    public CancellableTask(ResultSink delegate, int resumeMode) {
        this.delegate = delegate;
        this.resumeMode = resumeMode;
    }

    public Object takeState() {
        return state;
    }

    public Throwable exceptionalResult(Object state) {
        return state instanceof ExceptionalState ? ((ExceptionalState) state).cause : null;
    }

    public Object successfulResult(Object state) {
        return state;
    }

    public boolean isReusable() {
        return resumeMode == 2 && delegate instanceof DispatchedResumable
                && UnsafeAccess.UNSAFE.getObjectVolatile(delegate, DispatchedResumable.REUSABLE_OFFSET) != null;
    }

    // On cancellation the cell at index of segment is marked cancelled.
    public void onCancellation(Segment segment, int index) {
        cancelSegment = segment;
        int d;
        // Retries the CAS so that decision bits set at the same time by getResult or complete are
        // kept and only the index bits change.
        do {
            d = decision;
        } while (!UnsafeAccess.UNSAFE.compareAndSwapInt(this, DECISION_OFFSET, d, (d & ~NO_INDEX) | index));
    }

    public void resumeWith(Object result) {
        complete(result instanceof Failure ? new ExceptionalState(((Failure) result).exception, false) : result);
    }

    public void completeResume(Object value, Object token, Object onCancellation) {
        resumeWith(value);
    }

    public boolean cancel(Throwable cause) {
        Throwable reason = cause != null ? cause : new CancellationException("cancelled");
        if (!complete(new ExceptionalState(reason, true))) return false;
        int index = decision & NO_INDEX;
        if (cancelSegment != null && index != NO_INDEX) cancelSegment.onCancellation(index, reason);
        return true;
    }

    // Gives back the reusable claim after a failed start; a cancellation stored meanwhile is applied.
    public void cancelOnFailure() {
        if (!isReusable()) return;
        Object claim = UnsafeAccess.UNSAFE.getAndSetObject(delegate, DispatchedResumable.REUSABLE_OFFSET, null);
        if (claim instanceof Throwable) {
            detachChild();
            cancel((Throwable) claim);
        }
    }

    public void detachChild() {
        DisposableHandle handle = parentHandle;
        if (handle != null) {
            handle.dispose();
            parentHandle = NonDisposableHandle.INSTANCE;
        }
    }

    // COROUTINE_SUSPENDED if no result is there yet; else the result, or its exception thrown.
    public Object getResult() {
        int d;
        // While undecided (top bits 0), tries to mark it suspended, keeps the index and reports
        // COROUTINE_SUSPENDED; a lost CAS just reads again. Example: decision 5 (undecided, index
        // 5) becomes (1 << 29) | 5. Once complete has marked it resumed, the loop ends and the
        // stored state is returned or thrown.
        while ((d = decision) >>> 29 == 0) {
            if (UnsafeAccess.UNSAFE.compareAndSwapInt(this, DECISION_OFFSET, d, (1 << 29) | (d & NO_INDEX))) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
        }
        Throwable failure = exceptionalResult(state);
        if (failure != null) throw CancellableTask.<RuntimeException>sneaky(failure);
        return successfulResult(state);
    }

    // Stores the final state once. A waiter that has already suspended is resumed through delegate.
    private boolean complete(Object newState) {
        // Only the first completion wins. A later resume or cancel returns false and changes
        // nothing.
        if (!UnsafeAccess.UNSAFE.compareAndSwapObject(this, STATE_OFFSET, ActiveMarker.INSTANCE, newState)) return false;
        int d;
        // If getResult has not run yet, marks resumed so that getResult reads the state directly
        // and no dispatch is needed. Otherwise the waiter has suspended and must be woken by the
        // dispatch below.
        while ((d = decision) >>> 29 == 0) {
            if (UnsafeAccess.UNSAFE.compareAndSwapInt(this, DECISION_OFFSET, d, (2 << 29) | (d & NO_INDEX))) return true;
        }
        UpdateUtils.dispatchResult(this, delegate, false);
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        // The unchecked generic cast is erased, so any Throwable is rethrown as it is, without
        // wrapping.
        throw (T) t;
    }
}
