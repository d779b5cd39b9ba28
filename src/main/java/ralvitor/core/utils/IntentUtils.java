/*
 * Builds intents to view a link, write a mail, dial a number and compose an SMS, and starts each
 * through start. start adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because
 * Android requires that flag to start an activity from such a context.
 */
package ralvitor.core.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

/**
 * Opens the system apps for links, mails, calls and SMS.
 */
public class IntentUtils {

    public static void openUrl(Context context, String url, int chooserTitle) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(context, Intent.createChooser(intent, context.getString(chooserTitle)));
    }

    public static boolean isEmailValid(String email) {
        // Null or empty input fails before the pattern runs.
        return !StringUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void sendEmail(Context context, String address) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", address, null)));
    }

    public static void dialNumber(Context context, String number) {
        start(context, new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
    }

    public static void sendSMS(Context context, String body) {
        // No recipient is set here; the text is passed in the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
