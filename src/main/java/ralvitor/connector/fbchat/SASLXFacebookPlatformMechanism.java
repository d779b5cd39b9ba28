package ralvitor.connector.fbchat;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.sasl.SASLMechanism;
import org.jivesoftware.smack.util.Base64;

/**
 * The X-FACEBOOK-PLATFORM SASL mechanism. ChatManager logs in with the application id as user name
 * and the access token as password; the server's challenge (method and nonce) is answered with
 * them, the token and the application id.
 */
public class SASLXFacebookPlatformMechanism extends SASLMechanism {

	public static final String NAME = "X-FACEBOOK-PLATFORM";

	private String apiKey = "";
	private String accessToken = "";

	public SASLXFacebookPlatformMechanism(SASLAuthentication saslAuthentication) {
		super(saslAuthentication);
	}

	/**
	 * Called by SASLAuthentication with the connection.login arguments: the application id, the
	 * service name and the access token.
	 */
	@Override
	public void authenticate(String apiKey, String host, String accessToken) throws IOException, XMPPException {
		this.apiKey = apiKey;
		this.hostname = host;
		this.accessToken = accessToken;
		authenticate();
	}

	/**
	 * Opens the exchange: the mechanism carries no initial response.
	 */
	@Override
	protected void authenticate() throws IOException, XMPPException {
		getSASLAuthentication().send(new AuthMechanism(getName(), null));
	}

	@Override
	protected String getName() {
		return NAME;
	}

	/**
	 * The challenge is base64 of "version=1&method=...&nonce=..."; the answer repeats method and
	 * nonce and adds the token and the application id.
	 */
	@Override
	public void challengeReceived(String challenge) throws IOException {
		String authenticationText = null;

		if (challenge != null) {
			Map<String, String> parameters = getQueryMap(new String(Base64.decode(challenge), "UTF-8"));

			String response = "method=" + encode(parameters.get("method"))
					+ "&nonce=" + encode(parameters.get("nonce"))
					+ "&access_token=" + encode(accessToken)
					+ "&api_key=" + encode(apiKey)
					+ "&call_id=" + System.currentTimeMillis()
					+ "&v=1.0";
			authenticationText = Base64.encodeBytes(response.getBytes("UTF-8"), Base64.DONT_BREAK_LINES);
		}

		getSASLAuthentication().send(new Response(authenticationText));
	}

	private static Map<String, String> getQueryMap(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String param : query.split("&")) {
			int index = param.indexOf('=');
			if (index > 0) {
				map.put(URLDecoder.decode(param.substring(0, index), "UTF-8"),
						URLDecoder.decode(param.substring(index + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static String encode(String value) throws IOException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
