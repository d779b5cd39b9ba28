/*
 * Stores and reads token strings for LinkedIn, Facebook, VK and Twitter (token and secret) under
 * fixed keys in the private "ConnectorTokensPrefs" preferences file. PrefTokenUtils uses the same
 * file and the same key names, so a value written through either class is visible to the other.
 * Each call reopens the preferences through ContextHolder; a save commits synchronously.
 */
package ralvitor.connector.utils;

import android.content.Context;
import android.content.SharedPreferences;

import ralvitor.core.app.ContextHolder;
import ralvitor.core.utils.StringUtils;

public class MyCardsUtils {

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


    public static void setVKToken(String id) {
        saveToken("VKToken", id);
    }

    public static String getVKToken() {
        return getToken("VKToken");
    }

    public static boolean hasVKToken() {
        return hasToken("VKToken");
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
     * commit writes on the calling thread before returning. Passing null as the value removes the
     * key, so the matching has method then reports false.
     */
    private static void saveToken(String key, String value) {
        SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences("ConnectorTokensPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(key, value);
        edit.commit();
    }

    private static String getToken(String key) {
        SharedPreferences prefs = ContextHolder.getContext().getSharedPreferences("ConnectorTokensPrefs", Context.MODE_PRIVATE);

        // A missing key yields null.
        return prefs.getString(key, null);
    }

    /**
     * A token counts as present only when StringUtils.isEmpty does not report it empty.
     */
    private static boolean hasToken(String key) {
        String token = getToken(key);

        return !StringUtils.isEmpty(token);
    }

}
