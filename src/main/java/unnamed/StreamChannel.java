/*
 * Pairs a message sender with the codec used to encode and decode that channel's messages.
 */
package unnamed;

/** An event channel (Flutter EventChannel): the sender to Dart and the codec of its messages. */
public final class StreamChannel {
    public final MessageSender sender;
    public final MessageCodec codec;

    public StreamChannel(MessageSender sender, MessageCodec codec) {
        this.sender = sender;
        this.codec = codec;
    }
}
