/*
 * Minimal view of a person: display name, avatar and user id.
 */
package ralvitor.connector.model;

public interface IProfile {
    String getName();

    String getAvatar();

    String getUserId();
}
