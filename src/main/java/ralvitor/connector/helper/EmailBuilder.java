package ralvitor.connector.helper;

import android.content.Context;

import ralvitor.connector.R;
import ralvitor.connector.model.Profile;
import ralvitor.core.utils.StringUtils;

/**
 * Writes the text of the letter that carries a shared card: the name, then one labelled line for
 * each filled field, then the app's signature.
 */
public class EmailBuilder {

    public static String buildLetterTemplate(Context context, Profile profile) {
        StringBuilder letter = new StringBuilder();
        letter.append(profile.getFullName().trim()).append('\n');
        appendLine(letter, context, R.string.mail_letter_work, profile.getWork());
        appendLine(letter, context, R.string.mail_letter_location, profile.getLocation());
        appendLine(letter, context, R.string.mail_letter_contact, profile.getUrl());
        appendLine(letter, context, R.string.mail_letter_comment, profile.getComment());
        letter.append('\n').append(context.getString(R.string.mail_letter_signature,
                context.getString(R.string.app_name)));
        return letter.toString();
    }

    private static void appendLine(StringBuilder letter, Context context, int format, String value) {
        if (!StringUtils.isEmpty(value)) {
            letter.append(context.getString(format, value.trim())).append('\n');
        }
    }
}
