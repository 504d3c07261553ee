/*
 * Continuation frame for ChannelReader.receive: on resume it stores the result, sets the top bit
 * of label and calls receive again with itself.
 */
package unnamed;

public final class ResumeState extends ContinuationFrame {
    public ChannelSource context;
    public int label;
    public final ChannelReader callee;
    public Object result;

    public ResumeState(ChannelReader reader, ResultSink completion) {
        super(completion);
        this.callee = reader;
    }

    @Override
    public final Object resume(Object result) {
        this.result = result;
        // flag the call as resumed
        this.label |= Integer.MIN_VALUE;
        // The null first argument is passed along with this frame as the continuation.
        return callee.receive(null, this);
    }
}
