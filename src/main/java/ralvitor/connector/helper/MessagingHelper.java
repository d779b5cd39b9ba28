// Placeholder until: Social: a VK card, its messages and replies; the messaging hub; the URL shortener
package ralvitor.connector.helper;

import java.util.Map;

import ralvitor.connector.model.IProfile;
import ralvitor.connector.model.SocialType;

public class MessagingHelper {

    public static MessagingHelper getInstance() {
        throw new UnsupportedOperationException();
    }

    public Map<String, IProfile> getProfiles(SocialType type) {
        throw new UnsupportedOperationException();
    }
}
