/*
 * Wraps one record for backup. The constructor turns any object into a string with GsonHelper,
 * passes that string through EncryptionHelper, and stores the result next to an id, a type string,
 * an update time and a status flag kept as 1 or 0. getItemAsString and getItemAsArrayString turn
 * the item itself back into a string; the latter wraps it in a one-element list. getTableName maps
 * the type string to a table name.
 */
package ralvitor.connector.model;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import ralvitor.core.helper.GsonHelper;
import ralvitor.core.utils.EncryptionHelper;

public class BackupItem {
    private long db_id;
    private String type;
    /**
     * Stored as an int, 1 for true and 0 for false; isStatus treats any value other than 1 as
     * false.
     */
    private int status;
    private long update;
    /**
     * Holds the processed string, not the original object; setEncryptedRecord stores its argument
     * exactly as given.
     */
    private String record;

    public BackupItem() {
    }

    public BackupItem(long db_id, String type, boolean status, long update, Object record) {
        this.db_id = db_id;
        this.type = type;
        this.status = status ? 1 : 0;
        this.update = update;
        this.record = getEncryptedRecord(record);
    }

    protected String getEncryptedRecord(Object object) {
        String output = GsonHelper.getString(object);
        try {
            // If encryptString throws any of the caught exceptions, the stack trace is printed and
            // output keeps the unencrypted string from GsonHelper.
            output = EncryptionHelper.encryptString(output);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return output;
    }

    public String getItemAsString() {
        return GsonHelper.getString(this);
    }

    public String getItemAsArrayString() {
        ArrayList<BackupItem> array = new ArrayList<>();
        // The item becomes the only element, so the returned string has the shape of a list of
        // items.
        array.add(this);
        return GsonHelper.getString(array);
    }

    public long getDbId() {
        return db_id;
    }

    public boolean isStatus() {
        return status == 1;
    }

    public long getUpdate() {
        return update;
    }

    public String getRecord() {
        return record;
    }

    public String getType() {
        return type;
    }

    public void setDbId(long db_id) {
        this.db_id = db_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStatus(boolean status) {
        this.status = status ? 1 : 0;
    }

    public void setUpdate(long update) {
        this.update = update;
    }

    public void setEncryptedRecord(String record) {
        this.record = record;
    }

    public String getTableName() {
        // Example: a type equal to BackupType.GROUPS.value() gives "category". A type that matches
        // no case, or a null type, gives null.
        return BackupType.PERSONAL.value().equals(type)
                ? "personal"
                : BackupType.GROUPS.value().equals(type)
                ? "category"
                : BackupType.IMPORTED.value().equals(type)
                ? "imported" : null;
    }
}
