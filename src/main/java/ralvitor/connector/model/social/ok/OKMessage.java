/*
 * Holds one message of the ODNOKLASSNIKI network, with its id, friend id, direction and text,
 * exposed through getters only.
 */
package ralvitor.connector.model.social.ok;

public class OKMessage {

    public static final String INCOMING = "incomming";
    public static final String OUTGOING = "outgoing";

    private String msg_id;
    private String friend_uid;
    private String direction;
    private String text;

    public String getMsg_id() {
        return msg_id;
    }

    public String getFriend_uid() {
        return friend_uid;
    }

    public String getDirection() {
        return direction;
    }

    public String getText() {
        return text;
    }


    /**
     * The constant is on the left of equals, so a null direction gives false instead of throwing;
     * any other value, OUTGOING included, counts as not incoming.
     */
    public boolean isIncoming() {
        return INCOMING.equals(direction);
    }
}
