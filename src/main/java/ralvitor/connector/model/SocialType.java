/*
 * Lists the supported social networks plus a NONE fallback, each with a short string key and
 * Android resource ids for its labels, add-dialog text and icon. safeValueOf maps a stored key
 * back to a constant by scanning values() and comparing keys, so a null or unknown key never
 * throws and yields NONE instead.
 */
package ralvitor.connector.model;

import ralvitor.connector.R;

public enum SocialType {

    TWITTER("twitter", R.string.social_twitter, R.string.mail_social_twitter, R.string.add_social_twitter, R.string.readable_twitter, R.drawable.ico_twitter, true),
    GOOGLE_PLUS("google", R.string.social_google, R.string.mail_social_google, R.string.add_social_google, R.string.readable_google, R.drawable.ico_google, false),
    VKONTAKTE("vk", R.string.social_vk, R.string.mail_social_vk, R.string.add_social_vk, R.string.readable_vk, R.drawable.ico_vk, true),
    ODNOKLASSNIKI("ok", R.string.social_ok, R.string.mail_social_ok, R.string.add_social_ok, R.string.readable_ok, R.drawable.ico_odnoklassniki, true),

    /**
     * NONE reuses social_custom for both its name and mail resource, and its key "custom" also
     * maps back to NONE through safeValueOf.
     */
    NONE("custom", R.string.social_custom, R.string.social_custom, R.string.add_custom_card, R.string.readable_card, R.drawable.ico_custom, false);


    /**
     * Matched case-sensitively by fromValue: "vk" gives VKONTAKTE, but "VK" falls through to NONE.
     */
    private final String value;
    private final int resId;
    private final int mailResId;
    private final int icon;
    private final int readable;
    private final int dialog;
    /**
     * True for TWITTER, VKONTAKTE and ODNOKLASSNIKI; false for GOOGLE_PLUS and NONE.
     */
    private final boolean hasMsg;

    SocialType(String v, int id, int mail, int dialog, int readable, int icon, boolean hasMsg) {
        value = v;
        resId = id;
        mailResId = mail;
        this.icon = icon;
        this.readable = readable;
        this.dialog = dialog;
        this.hasMsg = hasMsg;
    }

    public int getResId() {
        return resId;
    }

    public String value() {
        return value;
    }

    public int getMailId() {
        return mailResId;
    }

    public int getDialog() { return dialog; }

    public int getReadableName() { return readable; }

    public int getIcon() {
        return icon;
    }

    public boolean hasMsg() {
        return hasMsg;
    }

    private static SocialType fromValue(String v) {
        for (SocialType c : SocialType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // The unmatched key becomes the exception message; safeValueOf catches this to return
        // NONE.
        throw new IllegalArgumentException(v);
    }

    /**
     * Returns the type for the given value, or NONE if it is null or unknown.
     */
    public static SocialType safeValueOf(String name) {
        if(name == null) {
            return NONE;
        }
        try {
            return fromValue(name);
        } catch (IllegalArgumentException e) {
            // returning default value
            return NONE;
        }
    }
}
