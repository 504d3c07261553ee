package unnamed;

public final class ResumeOnSuccess extends LambdaBase implements Transformer2 {
    public final ContinuationHandle $continuation;

    public ResumeOnSuccess(ContinuationHandle continuation) {
        super(1);
        this.$continuation = continuation;
    }

    /**
     * Ignores obj, always resumes the continuation with the unit value, and returns that value.
     */
    @Override
    public final Object transform(Object obj) {
        ContinuationHandle continuation = this.$continuation;
        UnitValue unit = UnitValue.INSTANCE;
        continuation.resume(unit);
        return unit;
    }
}
