/*
 * Wraps a reply listing places and exposes the first place and its name; an absent or empty list
 * yields null from both getPlace and getPlaceName.
 */
package ralvitor.connector.model.social.vk;

import java.util.List;

public class VKPlace {

    private List<Place> response;

    public String getPlaceName() {

        Place place = getPlace();

        return place == null ? null : place.getName();
    }

    public Place getPlace(){
        if (response != null && response.size() > 0) {
            return response.get(0);
        }
        return null;
    }

    /**
     * Package-private, so the type returned by getPlace can only be named by code in this package.
     */
    class Place {
        private Long cid;
        private String name;

        public Long getId() {
            return cid;
        }

        public String getName() {
            return name;
        }
    }
}
