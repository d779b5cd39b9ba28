/*
 * Connects to the Facebook chat XMPP server through Smack as one shared instance. The constructor
 * prepares a connection that requires TLS and registers the Facebook SASL mechanism. connect must
 * run before logIn, and both report the outcome to an ISuccess listener as well as returning it.
 * After login, chats are created per numeric user id and cached in mChats, and incoming messages
 * with a body trigger a message recheck.
 */
package ralvitor.connector.fbchat;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import ralvitor.connector.helper.ISuccess;
import ralvitor.connector.social.SocialHelper;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.core.utils.RalvitorLogger;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

public class ChatManager implements MessageListener {

	private final String SERVER = "chat.facebook.com";
	private final int PORT = 5222;
	private final String FACEBOOK_MECHANISM = "X-FACEBOOK-PLATFORM";
	private RosterListener rosterListner;
	private static ChatManager chatManager;
	private XMPPConnection connection;
	private boolean isConnecting;
	private boolean logged;
	/**
	 * Cache of open chats keyed by numeric user id, filled and reused only by getChat.
	 */
	private HashMap<Long, Chat> mChats = new HashMap<Long, Chat>();

	private ChatManager(RosterListener rosterListner) {

		this.rosterListner = rosterListner;
		ConnectionConfiguration config = new ConnectionConfiguration(SERVER, PORT);
		config.setSASLAuthenticationEnabled(true);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		// From Ice Cream Sandwich on, the system CA store is used; older versions fall back to a
		// BKS file named by the trustStore property or, if that is unset, cacerts.bks under
		// java.home.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			config.setTruststoreType("AndroidCAStore");
			config.setTruststorePassword(null);
			config.setTruststorePath(null);
		} else {
			config.setTruststoreType("BKS");
			String path = System.getProperty("javax.net.ssl.trustStore");
			if (path == null)
				path = System.getProperty("java.home") + File.separator + "etc" + File.separator + "security" + File.separator
						+ "cacerts.bks";
			config.setTruststorePath(path);
		}

		config.setReconnectionAllowed(true);
		config.setDebuggerEnabled(true);
		// Static Smack setting, so the 60000 ms (60 second) reply timeout applies to every
		// connection in the process.
		SmackConfiguration.setPacketReplyTimeout(60000);
		connection = new XMPPConnection(config);
		SASLAuthentication.registerSASLMechanism(FACEBOOK_MECHANISM, SASLXFacebookPlatformMechanism.class);
		// Priority 0 puts the Facebook mechanism first in the list Smack tries during login.
		SASLAuthentication.supportSASLMechanism(FACEBOOK_MECHANISM, 0);
	}

	/**
	 * Created lazily on the first call; later calls return the same instance, whose roster
	 * listener ignores every event.
	 */
	public static ChatManager getInstance() {
		if (chatManager == null) {
			chatManager = new ChatManager(getRosterListener());
		}
		return chatManager;
	}

	private static RosterListener getRosterListener() {
		return new RosterListener() {

			@Override
			public void presenceChanged(Presence arg0) {

			}

			@Override
			public void entriesUpdated(Collection<String> arg0) {

			}

			@Override
			public void entriesDeleted(Collection<String> arg0) {

			}

			@Override
			public void entriesAdded(Collection<String> arg0) {

			}
		};
	}

	public boolean connect(ISuccess<Boolean> listener) {
		boolean result = true;
		try {
			// isConnecting stays true while the blocking connect runs, so isConnectingOrConnected
			// reports true during the attempt.
			isConnecting = true;
			connection.connect();
			isConnecting = false;
			// On a successful connect the result and listener call come from logIn; on failure the
			// listener gets false below, so it is called once per connect.
			result = logIn(listener);

		} catch (XMPPException e) {
			isConnecting = false;
			RalvitorLogger.logException(e);
			e.printStackTrace();
			connection.disconnect();
			listener.success(false);
			result = false;
		}
		return result;
	}

	public void disConnect() {
		connection.disconnect();
	}

	public boolean logIn(ISuccess<Boolean> listener) {
		boolean result = true;
		try {
			String app_key = "YOUR_FACEBOOK_APP_ID";
			String facebookToken = PrefTokenUtils.getFaceBookToken();
			Log.d("FB_TEST", "start login");
			connection.login(app_key, facebookToken, "Application");
			Log.d("FB_TEST", "logeed in");
			setPresenceState(Presence.Type.available, "");
			connection.getRoster().addRosterListener(rosterListner);
			Log.d("FB_TEST", "getRoster");
			logged = true;
			listener.success(true);
		} catch (XMPPException e) {
			connection.disconnect();
			e.printStackTrace();
			RalvitorLogger.logException(e);
			logged = false;
			result = false;
			listener.success(false);
		}catch (Exception e) {
			logged = false;
			result = false;
			RalvitorLogger.logException(e);
			listener.success(false);
		}

		return result;
	}

	public Roster getRoster() {
		return connection.getRoster();
	}

	public Chat createNewChat(String jid, MessageListener listner) {
		return connection.getChatManager().createChat(jid, listner);
	}

	public void registerNewIncomingChatListner(ChatManagerListener listner) {
		connection.getChatManager().addChatListener(listner);
	}

	public void setPresenceState(Presence.Type precenseType, String message) {
		Presence userPresence = new Presence(precenseType);
		userPresence.setStatus(message);
		connection.sendPacket(userPresence);
	}

	public Presence getUserPresence(String jid) {
		return connection.getRoster().getPresence(jid);
	}

	public static String getJid(String id) {
		return String.format("-%s@chat.facebook.com", id);
	}

	public static String getIdFromJid(String jid) {
		return jid.replaceAll("\\D+", "");
	}

	public boolean isConnectingOrConnected() {
		return connection.isConnected() || isConnecting;
	}

	public boolean isLogged() {
		return logged;
	}
	
	public Chat getChat(String uid, MessageListener messageListener) {
		// uid must be numeric; Long.valueOf throws NumberFormatException otherwise.
		long id = Long.valueOf(uid);
		// An existing chat is reused but has all its listeners swapped for the given one, so only
		// the latest caller receives its messages.
		if(mChats.containsKey(id)) {
			// replace messageListener
			Chat current = mChats.get(id);
			current = replaceMessageListener(current, messageListener);
			mChats.put(id, current);
		} else {
			Chat chat = createNewChat(getJid(uid), messageListener);
			mChats.put(id, chat);
		}
		return mChats.get(id);
	}
	
	private static Chat removeMessageListeners(Chat current) {
		for(MessageListener ml : current.getListeners()) {
			current.removeMessageListener(ml);
		}
		return current;
	}

	private static Chat replaceMessageListener(Chat current, MessageListener ml) {
		current = removeMessageListeners(current);
		current.addMessageListener(ml);
		return current;
	}
	
	@Override
	public void processMessage(Chat chat, Message message) {
		// Messages without a body are ignored.
		if (message.getBody() != null) {
			SocialHelper.get().recheckMessages();
		}
	}
}
