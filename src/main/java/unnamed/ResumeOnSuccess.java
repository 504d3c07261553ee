/*
 * A one-argument callback that ignores its input, resumes the stored continuation with Unit and
 * also returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

public final class ResumeOnSuccess extends Lambda implements Transformer {
    public final ResultSink continuation;

    public ResumeOnSuccess(ResultSink continuation) {
        super(1);
        this.continuation = continuation;
    }

    @Override
    public final Object transform(Object obj) {
        Unit unit = Unit.INSTANCE;
        continuation.resume(unit);
        return unit;
    }
}
