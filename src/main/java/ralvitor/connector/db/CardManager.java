/*
 * Maps profile cards to and from database rows for subclasses. The subclasses supply the table
 * name, the Profile type through getProfile, and extra columns through the two hooks. Every write
 * sets sync to 1 and goes through addItem, which inserts the row or, when the key already exists,
 * updates it only when the incoming update time is later. markRemoved uses that path for a removal
 * and then sets sync back to 0 so the removal stays pending for the backup.
 */
package ralvitor.connector.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import java.util.List;

import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;

public abstract class CardManager extends DBManager<Profile> {

    /**
     * Reads fixed column positions from DBHelper, so a subclass table must keep these columns at
     * those indexes.
     */
    @Override
    protected Profile getItemFromCursor(Cursor cursor) {
        Profile profile = getProfile();
        profile.setKey(cursor.getLong(DBHelper.ID_INDEX));
        profile.setFirstName(cursor.getString(DBHelper.NAME_INDEX));
        profile.setLastName(cursor.getString(DBHelper.LAST_NAME_INDEX));
        profile.setAvatar(cursor.getString(DBHelper.AVATAR_INDEX));
        profile.setLocation(cursor.getString(DBHelper.LOCATION_INDEX));
        String socialType = cursor.getString(DBHelper.SOCIAL_TYPE_INDEX);
        profile.setSocial(SocialType.safeValueOf(socialType));
        profile.setUrl(cursor.getString(DBHelper.URL_INDEX));
        profile.setShortUrl(cursor.getString(DBHelper.SHORT_URL_INDEX));
        profile.setWork(cursor.getString(DBHelper.WORK_INDEX));
        profile.setComment(cursor.getString(DBHelper.COMMENT_INDEX));
        // Status 1 means removed; any other value reads as not removed.
        profile.setRemoved(cursor.getInt(DBHelper.STATUS_INDEX) == 1);
        profile.setLastUpdate(cursor.getLong(DBHelper.UPDATE_INDEX));
        // Runs after the shared fields are set, so a subclass can override any of them from its
        // own columns.
        updateBaseProfile(profile, cursor);
        return profile;
    }

    protected void updateBaseProfile(Profile profile, Cursor cursor){

    }

    @Override
    protected ContentValues getContentValues(Profile item) {
        ContentValues cv = new ContentValues();
        cv.put("_ID", item.getKey());
        cv.put("name", item.getFirstName());
        cv.put("last_name", item.getLastName());
        // A missing social type is stored as null, not as a default value.
        cv.put("social", item.getSocialType() != null ? item.getSocialType().value() : null);
        cv.put("avatar", item.getAvatar());
        cv.put("location", item.getLocation());
        cv.put("work", item.getWork());
        cv.put("url", item.getUrl());
        cv.put("shortUrl", item.getShortUrl());
        cv.put("comment", item.getComment());
        cv.put("status", item.isRemoved());
        cv.put("updateTime", item.getLastUpdate());
        // Every write marks the row synced. A caller that needs it pending must call
        // updateSynced(item, 0) afterwards.
        cv.put("sync", 1);
        updateBaseValues(cv, item);
        return cv;
    }

    protected void updateBaseValues(ContentValues cv, Profile item){

    }

    /**
     * The row is kept and only flagged removed. The fresh timestamp lets it pass addItem's
     * newer-time check; the row stays pending until the removal reaches the backup.
     */
    public long markRemoved(Profile item){
        item.setRemoved(true);
        item.setLastUpdate(System.currentTimeMillis());
        long result = addItem(item);
        // Must follow addItem, because the write above has just set sync back to 1.
        updateSynced(item, 0);
        return result;
    }

    /**
     * Returns the new row id after an insert. After a key conflict it returns the number of rows
     * updated. For example, with a stored updateTime of 2000 and an incoming one of 1500, the
     * update matches no row and returns 0, and the stored row is kept.
     */
    @Override
    public long addItem(Profile item) {
        String table = getTableName();
        ContentValues cv = getContentValues(item);
        long id;
        try {
            id = dbWriter.insertOrThrow(table, null, cv);
        } catch (SQLiteConstraintException ex){
            // The key conflict is resolved by time. An equal or older update time leaves the
            // stored row as it is.
            id = dbWriter.update(table, cv, "_ID = ? AND updateTime < ?", new String[]{String.valueOf(item.getKey()), String.valueOf(item.getLastUpdate())});
        }
        return id;
    }

    @Override
    public List<Profile> getList() {
        // Rows with status null or 0 are listed; removed rows (status 1) are left out.
        String selection = "status IS NULL OR status < ? ";
        String[] args = {"1"};
        return getList(selection, args, "name , last_name");
    }

    public int updateSynced(Profile profile, int synced){
        // Sets the sync flag on this card's row in the subclass's own table.
        return updateSynced(getTableName(), profile.getKey(), synced);
    }

    protected abstract Profile getProfile();
}
