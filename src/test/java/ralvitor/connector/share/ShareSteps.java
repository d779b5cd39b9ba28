package ralvitor.connector.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.api.Api;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.utils.PrefTokenUtils;
import standin.StandInServer;

/**
 * The steps the share tests take as a user: start the app with one card of one's own, open it,
 * open its share dialog.
 */
final class ShareSteps {

    private static StandInServer sServer;

    private ShareSteps() {
    }

    /**
     * Starts the app from its launcher, pointed at the server stand-in, with the card stored as
     * the user's own; My Cards shows.
     */
    static ActivityController<MainActivity> start(PersonalProfile card) throws Exception {
        sServer = StandInServer.start(0);
        System.setProperty(Api.SERVER_SETTING, sServer.getBaseUrl());
        PrefTokenUtils.saveTutorial();
        PersonalManager.getInstance().addItem(card);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle(1500);
        TestSupport.waitFor(() -> CategoryManager.getInstance().getCategories().size() > 0);
        return controller;
    }

    static void stop() throws Exception {
        System.clearProperty(Api.SERVER_SETTING);
        if (sServer != null)
            sServer.stop();
        sServer = null;
    }

    /** Opens the first card of My Cards and its share menu item; returns the share dialog's view. */
    static View openShareDialog(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.cardsList);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.idle(500);
        shadowOf(activity).clickMenuItem(R.id.share_card);
        TestSupport.idle(500);
        return dialog(activity, "show_share").getView();
    }

    static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void assertVisible(View root, int id, boolean visible) {
        assertEquals(visible ? View.VISIBLE : View.GONE, root.findViewById(id).getVisibility());
    }
}
