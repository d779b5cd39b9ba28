package ralvitor.connector.model.social.vk;

/**
 * Answer of messages.send ({"response":message id}) and messages.markAsRead ({"response":1}).
 * Only its arrival counts.
 */
public class VKSendSuccess {

    private long response;

    public VKSendSuccess() {
    }
}
