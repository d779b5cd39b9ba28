/*
 * Copies the author's display name, larger avatar URL and numeric id, stored as a string, out of a
 * twitter4j Status into an IProfile; the status text itself is not kept.
 */
package ralvitor.connector.model.social;

import ralvitor.connector.model.IProfile;

import twitter4j.Status;

public class TwitterProfile implements IProfile {
    private String title;
    private String avatar;
    private String userId;

    public TwitterProfile(Status status) {
        title = status.getUser().getName();
        avatar = status.getUser().getBiggerProfileImageURL();
        userId = String.valueOf(status.getUser().getId());
    }

    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    @Override
    public String getUserId() {
        return userId;
    }
}
