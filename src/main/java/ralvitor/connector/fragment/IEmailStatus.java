/*
 * Serializable callback with start, success, and failure-with-Exception hooks.
 */
package ralvitor.connector.fragment;

import java.io.Serializable;

public interface IEmailStatus extends Serializable {
    public void startSendMail();

    public void sendSuccess();

    public void sendError(Exception e);

}
