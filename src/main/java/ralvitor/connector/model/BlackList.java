/*
 * Represents one blocked contact and maps it to and from a database row. An entry can be built
 * from fields, from a Cursor positioned on a row, or from an IDialog; getContentValues produces
 * the column map used to store it. The id comes from HashUtils.generateId over the network's value
 * and the network id, and the time defaults to the current clock.
 */
package ralvitor.connector.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import ralvitor.connector.db.DBHelper;
import ralvitor.core.utils.HashUtils;

public class BlackList implements Serializable {
    private long id;
    private String title;
    private SocialType social;
    private String avatar;
    private String networkId;
    private long blackListTime;

    public BlackList() {
    }

    public BlackList(String title, SocialType social, String avatar, String networkId) {
        // Both the id and the time are derived here: the id from social and networkId, and the
        // time from the clock. A null social throws NullPointerException when value() is called.
        this(HashUtils.generateId(social.value(), networkId), title, social, avatar, networkId, System.currentTimeMillis());
    }

    public BlackList(long id, String title, SocialType social, String avatar, String networkId, long updateTime) {
        this.id = id;
        this.title = title;
        this.social = social;
        this.avatar = avatar;
        this.networkId = networkId;
        this.blackListTime = updateTime;
    }

    /**
     * The cursor must already be on a row whose column order matches the DBHelper index constants.
     * An unknown social string goes through SocialType.safeValueOf rather than failing.
     */
    public BlackList(Cursor c) {
        setId(c.getLong(DBHelper.ID_INDEX));
        setTitle(c.getString(DBHelper.NAME_INDEX));
        setSocial(SocialType.safeValueOf(c.getString(DBHelper.SOCIAL_TYPE_INDEX)));
        setAvatar(c.getString(DBHelper.AVATAR_INDEX));
        setNetworkId(c.getString(DBHelper.NETWORK_ID_INDEX));
        setBlackListTime(c.getLong(DBHelper.BLACKLIST_DATE_INDEX));
    }

    public BlackList(IDialog whiteItem){
        // Uses the same id inputs as the four-argument constructor, taken here from the dialog's
        // network value and user id.
        setId(HashUtils.generateId(whiteItem.getNetwork().value(), whiteItem.getUserId()));
        setTitle(whiteItem.getTitle());
        setSocial(whiteItem.getNetwork());
        setAvatar(whiteItem.getAvatar());
        setNetworkId(whiteItem.getUserId());
        setBlackListTime(System.currentTimeMillis());
    }

    public ContentValues getContentValues() {
        final ContentValues cValues = new ContentValues();
        // A zero id is replaced by the id generated from social and networkId, and further down a
        // zero blackListTime is replaced by the current time. Both this line and the social column
        // call social.value(), so social must be non-null.
        cValues.put("_ID", id == 0 ? HashUtils.generateId(social.value(), networkId) : id);
        cValues.put("name", title);
        cValues.put("social", social.value());
        cValues.put("avatar", avatar);
        cValues.put("networkId", networkId);
        cValues.put("blackListTime", blackListTime == 0 ? System.currentTimeMillis() : blackListTime);
        return cValues;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSocial(SocialType social) {
        this.social = social;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setBlackListTime(long blackListTime) {
        this.blackListTime = blackListTime;
    }

    public long getId() {
        return id;
    }

    public SocialType getSocial() {
        return social;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNetworkId() {
        return networkId;
    }

    public long getBlackListTime() {
        return blackListTime;
    }

    public String getTitle() {
        return title;
    }
}
