/*
 * Sends a result, encoded as success, over the owner's StreamChannel only while closed is false
 * and the owner's reference still points at this instance; a replaced or closed callback drops the
 * result.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleShotCallback {
    public final UpdateState owner;
    public final AtomicBoolean closed;

    public SingleShotCallback(UpdateState owner) {
        this.owner = owner;
        this.closed = new AtomicBoolean(false);
    }

    public final void deliver(Object result) {
        if (!this.closed.get() && ((AtomicReference) this.owner.reference).get() == this) {
            StreamChannel channel = (StreamChannel) this.owner.target;
            ((MessageSender) channel.sender).send(((MessageCodec) channel.codec).encodeSuccess(result));
        }
    }
}
