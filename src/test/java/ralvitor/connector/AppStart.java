/*
 * Runs the app once under Robolectric with native graphics and reports what its first screen
 * shows. start brings up the servers the app talks to and gives the device a Google account with a
 * mail token. It then builds MainActivity through its full setup, dismisses the tutorial if one is
 * offered, and optionally switches to a named screen. Next it prints the visible texts of the
 * window and of any open dialog and draws the window to target/screen.png. Finally it tears down
 * the activity and then the servers.
 */
package ralvitor.connector;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ralvitor.connector.model.MenuActions;
import ralvitor.connector.helper.GMailOauthSender;
import ralvitor.connector.share.MailStandIn;
import standin.StandInServer;

/**
 * The start command (see README): starts the server and mail stand-ins, gives the device a Google
 * account with a mail token, launches the manifest's launcher activity under Robolectric, lets the
 * splash (and, on a first start, the tutorial) pass, prints the current screen's title and texts
 * and writes a PNG of the window to target/screen.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = TestSupport.startServer();
        MailStandIn mail = MailStandIn.start();
        // Sets the system property named by GMailOauthSender.SMTP_SETTING to the mail server's
        // address before the app starts.
        System.setProperty(GMailOauthSender.SMTP_SETTING, mail.getAddress());
        // The account name comes from the account system property, with a default. setAuthToken
        // stores the token in the shadowed AccountManager for that account and token type.
        Account account = new Account(System.getProperty("account", "new.user@example.com"), "com.google");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "oauth2:https://mail.google.com/", "mail-token");

        // setup drives create, start, post-create, resume and visible, so the activity is on
        // screen before the first wait.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.idle(1500);
        // This is null when no fragment is tagged tutorial; otherwise it is the tutorial's cancel
        // button.
        View tutorialCancel = activity.getSupportFragmentManager().findFragmentByTag("tutorial") == null ? null
                : activity.getSupportFragmentManager().findFragmentByTag("tutorial").getView()
                .findViewById(R.id.dialog_cancel);
        if (tutorialCancel != null) {
            System.out.println("Tutorial offered; skipped.");
            tutorialCancel.performClick();
        }
        TestSupport.idle(1500);
        // The screen property, if given, must be the exact name of a MenuActions constant, or
        // valueOf throws IllegalArgumentException.
        String screen = System.getProperty("screen");
        if (screen != null) {
            activity.showScreen(MenuActions.valueOf(screen));
            TestSupport.idle(1500);
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getSupportActionBar().getTitle());
        printTexts(root);
        // Dialogs draw in their own windows, not under the activity's decor view, so each
        // DialogFragment that is showing a dialog is printed separately.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                System.out.println("Dialog:");
                printTexts(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
        }

        // Measures and lays out the decor view at exactly 480 by 800 pixels so it has a size to
        // draw at. The bitmap matches that size and captures the activity window only.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must exist or
        // FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window: " + png.getAbsolutePath());
        // Walks the activity through pause, stop and destroy before stopping the servers.
        controller.pause().stop().destroy();
        server.stop();
        mail.stop();
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Only non-empty texts print, each indented by two spaces. Children are visited in order,
        // depth first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printTexts(group.getChildAt(i));
        }
    }
}
