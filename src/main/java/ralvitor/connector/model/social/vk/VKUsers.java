/*
 * Wraps a reply whose response is a list of user profiles and hands that list out as is, or null
 * if it is absent.
 */
package ralvitor.connector.model.social.vk;

import java.util.List;

public class VKUsers {

    private List<VKProfile> response;

    public VKUsers() {
    }

    public List<VKProfile> getResponse() {
        return response;
    }

}
