/*
 * Holds string constants used as keys and names across the app: intent extras, broadcast actions,
 * token keys and preference names. Because lookups match on the exact string, changing a value
 * makes anything stored or sent under the old value unreachable through the new constant.
 */
package ralvitor.connector.app;

public class ExtraConstants {

    /**
     * Facebook and LinkedIn each get two token keys, and Twitter pairs a token with a secret, so
     * each of these pairs is stored and read as two separate entries.
     */
    public static final String FACEBOOK_BASE_TOKEN = "FaceBookBaseToken";
    public static final String FACEBOOK_TOKEN = "FaceBookToken";

    public static final String VK_TOKEN = "VKToken";

    public static final String TWITTER_SECRET_TOKEN = "TwitterSecretToken";
    public static final String TWITTER_TOKEN = "TwitterToken";

    public static final String LINKED_IN_TOKEN = "LinkedInToken";
    public static final String LINKED_IN_BASE_TOKEN = "LinkedInBaseToken";

    public static final String AVATAR = "avatar";

    public static final String EXTRA_PERSONAL = "personal_card";
    public static final String EXTRA_CATEGORY = "category";
    public static final String EXTRA_EDIT = "isEditMode";
    public static final String EXTRA_PROFILE = "profile";

    /**
     * The three upload values differ, so a receiver can tell start, finish and error apart by
     * comparing the action string alone.
     */
    public static final String BROADCAST_FINISH_UPLOAD = "finish_upload";
    public static final String BROADCAST_ERROR_UPLOAD = "error_upload";
    public static final String BROADCAST_START_UPLOAD = "start_upload";

    /**
     * The values ending in _NAME all begin with Connector, which keeps them apart from the short
     * lowercase keys.
     */
    public static final String TOKEN_NAME = "ConnectorTokensPrefs";

    public static final String PREF_PERSONAL_CARDS_NAME = "ConnectorPersonalCardsPrefs";
    public static final String PREF_IMPORTED_CARDS_NAME = "ConnectorImportedCardsPrefs";
    public static final String PREF_CATEGORIES_NAME = "ConnectorCategoriesPrefs";


    /**
     * Only the string value is matched, so the constant's name has no effect on what is stored.
     */
    public static final String PREF_SELECTED_LANG = "ConnectorSelectedScreen";
    public static final String PREF_APP_LINK = "ConnectorAppLinkEnabled";
    public static final String PREF_USE_LOCK_SCREEN = "ConnectorUseLockScreen";

    public static final String PREF_TUTORIAL = "tutorial";

    public static final String MY_CARDS_NAME = "ConnectorCardsPrefs";
    public static final String MY_CARDS = "cards";
    public static final String FACEBOOK_ID = "facebook_id";

    public static final String LAST_SYNC_TIME = "last_sync_time";
    public static final String LAST_UPDATE_TIME = "last_update_time";
    public static final String TOAST_MSG = "extra_toast_msg";
    public static final String IMPORTED_CARDS = "imported_cards";

    public static final String NOTIFY_UPDATE_CARDS = "new_cards_recieved";
    public static final String NOTIFY_ADD_TWITTER = "action_notify_add_twitter";
    /**
     * These two values are upper case, and matching is case-sensitive, so senders and receivers
     * must use the constants rather than retyped strings.
     */
    public static final String NOTIFY_UPDATE_MSG = "UPDATE_MESSAGES";
    public static final String NOTIFY_UPDATE_COUNT = "UPDATE_COUNTER";
    
    /**
     * Keys for passing an activity result's request and result codes along with a marker action.
     */
    public static final String ACTION_RESULT_CODE = "resultCode";
    public static final String ACTION_REQUEST_CODE = "requestCode";
    public static final String ACTION_ACTIVITY_RESULT = "onActivityResult";

    public static final String DEFAULT_GROUP = "defaultGroup";
}
