/*
 * Reads and writes token strings in the same "ConnectorTokensPrefs" file and under the same keys
 * as MyCardsUtils. It adds LinkedIn and Facebook base tokens, an Odnoklassniki token and a
 * tutorial marker. getBackupTokens copies the stored values into a BackupTokens object, and
 * saveTokens writes them back with one commit.
 */
package ralvitor.connector.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ralvitor.connector.model.BackupTokens;
import ralvitor.core.app.ContextHolder;
import ralvitor.core.utils.StringUtils;

public class PrefTokenUtils {

    public static void setLinkedInBaseToken(String id) {
        saveToken("LinkedInBaseToken", id);
    }

    public static String getLinkedInBaseToken() {
        return getToken("LinkedInBaseToken");
    }

    public static boolean hasLinkedInBaseToken() {
        return hasToken("LinkedInBaseToken");
    }

    public static void setLinkedInToken(String id) {
        saveToken("LinkedInToken", id);
    }

    public static String getLinkedInToken() {
        return getToken("LinkedInToken");
    }

    public static boolean hasLinkedInToken() {
        return hasToken("LinkedInToken");
    }

    public static void setFaceBookToken(String id) {
        saveToken("FaceBookToken", id);
    }

    public static String getFaceBookToken() {
        return getToken("FaceBookToken");
    }

    public static boolean hasFaceBookToken() {
        return hasToken("FaceBookToken");
    }


    public static void setFaceBookBaseToken(String id) {
        saveToken("FaceBookBaseToken", id);
    }

    public static String getFaceBookBaseToken() {
        return getToken("FaceBookBaseToken");
    }

    public static boolean hasFaceBookBaseToken() {
        return hasToken("FaceBookBaseToken");
    }


    public static void setVKToken(String id) {
        saveToken("VKToken", id);
    }

    public static String getVKToken() {
        return getToken("VKToken");
    }

    public static boolean hasVKToken() {
        return hasToken("VKToken");
    }

    public static void setOKToken(String id) {
        saveToken("OKToken", id);
    }

    public static String getOKToken() {
        return getToken("OKToken");
    }

    public static boolean hasOKToken() {
        return hasToken("OKToken");
    }

    public static void setTwitterToken(String id) {
        saveToken("TwitterToken", id);
    }

    public static String getTwitterToken() {
        return getToken("TwitterToken");
    }

    public static boolean hasTwitterToken() {
        return hasToken("TwitterToken");
    }

    public static void setTwitterSecretToken(String id) {
        saveToken("TwitterSecretToken", id);
    }

    public static String getTwitterSecretToken() {
        return getToken("TwitterSecretToken");
    }

    public static boolean hasTwitterSecretToken() {
        return hasToken("TwitterSecretToken");
    }

    /**
     * Synchronous commit; a null value removes the key.
     */
    private static void saveToken(String key, String value) {
        SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences("ConnectorTokensPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(key, value);
        edit.commit();
    }

    private static String getToken(String key) {
        SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences("ConnectorTokensPrefs", Context.MODE_PRIVATE);

        return prefs.getString(key, null);
    }

    private static boolean hasToken(String key) {
        String token = getToken(key);

        return !StringUtils.isEmpty(token);
    }

    /**
     * Snapshot of the stored tokens, all but the OK one, plus the tutorial marker.
     */
    public static BackupTokens getBackupTokens() {
        // Each getter returns null for a missing key, so fields of the snapshot may be null.
        BackupTokens res = new BackupTokens();

        res.setFbBase(getFaceBookBaseToken());
        res.setFbMain(getFaceBookToken());
        res.setLinkedBase(getLinkedInBaseToken());
        res.setLinkedMain(getLinkedInToken());
        res.setTwitterBase(getTwitterToken());
        res.setTwitterSecret(getTwitterSecretToken());
        res.setVk(getVKToken());
        res.setTutorial(getTutorial());

        return res;
    }

    /**
     * Writes seven tokens through one editor and one commit, so they land together. A null field
     * removes its key. The OK token and the tutorial marker are not written, so their current
     * values survive a restore. A null argument does nothing.
     */
    public static void saveTokens(BackupTokens tokens) {
        if (tokens != null) {
            SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences("ConnectorTokensPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();

            edit.putString("LinkedInBaseToken", tokens.getLinkedBase());
            edit.putString("LinkedInToken", tokens.getLinkedMain());
            edit.putString("FaceBookBaseToken", tokens.getFbBase());
            edit.putString("FaceBookToken", tokens.getFbMain());
            edit.putString("TwitterSecretToken", tokens.getTwitterSecret());
            edit.putString("TwitterToken", tokens.getTwitterBase());
            edit.putString("VKToken", tokens.getVk());

            edit.commit();
        }
    }

    /**
     * True until saveTutorial stores the marker. Only its presence matters, not its text.
     */
    public static boolean needTutorial() {
        return !hasToken("tutorial");
    }

    public static String getTutorial() {
        return getToken("tutorial");
    }

    public static void saveTutorial() {
        saveToken("tutorial", "show must go on");
    }
}
