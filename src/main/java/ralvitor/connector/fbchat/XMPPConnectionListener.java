/*
 * Callback reporting whether a chat connection succeeded, with a ChatManager listener.
 */
package ralvitor.connector.fbchat;

import ralvitor.connector.helper.ISuccess;

public interface XMPPConnectionListener {
	void connected(boolean success, ISuccess<ChatManager> listener);
}
