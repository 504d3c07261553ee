/*
 * Turns the framework's binary reply to a key event into a boolean for the delegate: a nonzero
 * first byte means handled. An empty buffer counts as not handled, and so does a null reply, which
 * is also logged.
 */
package unnamed;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class KeyEmbedderReplyHandler implements BinaryReplyHandler {
   public final EventHandledCallback delegate;

   public KeyEmbedderReplyHandler(EventHandledCallback delegate) {
      this.delegate = delegate;
   }

   @Override
   public final void handleReply(ByteBuffer reply) {
      Boolean handled;
      if (reply != null) {
         boolean replyValue = false;
         ((Buffer) reply).rewind();
         if (reply.capacity() != 0 && reply.get() != 0) {
            replyValue = true;
         }

         handled = replyValue;
      } else {
         Log.w("KeyEmbedderResponder", "A null reply was received when sending a key event to the framework.");
         handled = false;
      }

      this.delegate.onHandled(handled);
   }
}
