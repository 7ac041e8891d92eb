/*
 * Checked exception for channel-reading failures, holding a message and optionally the underlying
 * cause.
 */
package sdk.channel;

public class ChannelException extends Exception {
    private static final long serialVersionUID = 1L;

    public ChannelException(String message) {
        super(message);
    }

    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }
}
