/*
 * Wraps a dialog list reply, in which the count and the raw dialog items sit in a nested response
 * object, and both getters cope with that object being absent.
 */
package ralvitor.connector.model.social.vk;

import java.util.List;

public class VKDialogs {

    private Response response;

    public int getUnreadDialogs() {
        // An absent response gives 0 here but null from getDialogs.
        return response == null ? 0 : response.count;
    }

    public List<VKRawDialog> getDialogs() {
        return response == null ? null : response.items;
    }

    public class Response  {
        private int count;
        private List<VKRawDialog> items;
    }
}
