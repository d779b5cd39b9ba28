/*
 * Drives the settings screen of MainActivity under Robolectric. Each test stores the tutorial
 * flag, builds the activity, advances the main looper and clicks the third drawer row to put the
 * preferences fragment into R.id.container. The helpers find rows by their title, pick entries
 * from the latest alert dialog and look up the fragment that fills the container. The tests check
 * that ConnectorPreferenceFragment's static readers return what the clicks stored, that choosing a
 * language recreates the activity, and that the black list and how-to screens replace the settings
 * fragment and give it back. After every test the request queue is stopped and the singletons are
 * cleared.
 */
package ralvitor.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ralvitor.connector.db.BlackListManager;
import ralvitor.connector.fragment.BlackListFragment;
import ralvitor.connector.fragment.ConnectorPreferenceFragment;
import ralvitor.connector.fragment.tutorial.SyncDialog;
import ralvitor.connector.model.BlackList;
import ralvitor.connector.model.PrefAnswer;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.model.social.ok.OKDialog;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.core.helper.GsonHelper;

/**
 * The settings screen, reached from the drawer's settings entry, with the black list and the
 * how-to it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept in a field because a language change recreates the activity, and controller.get() then
     * returns the new instance.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        // Requests are stopped before singletons are cleared, so a late answer cannot reach fresh
        // helpers.
        TestSupport.stopRequests();
        TestSupport.resetSingletons();
    }

    private MainActivity startOnSettings() {
        // Stored before the activity is built, so setup already sees it.
        PrefTokenUtils.saveTutorial();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the main looper clock by 1.5 s so posted startup work runs before the drawer is
        // touched.
        TestSupport.idle(1500);
        ListView drawer = (ListView) controller.get().findViewById(R.id.drawer_list);
        // Position 2 is the third row. getChildAt(2) needs the list already laid out, which the
        // idle above provides.
        drawer.performItemClick(drawer.getChildAt(2), 2, 2);
        TestSupport.idle(500);
        return controller.get();
    }

    /**
     * Tells a test which screen a click switched to.
     */
    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Clicks the row of the preference with this title in the list, as a finger would. */
    private static Preference click(ListView list, String title) {
        // Walks the adapter rather than the child views, so rows outside the visible area are
        // still found. The title is compared as a string because getTitle returns a CharSequence.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
                // A null view is passed: the click goes through the list's item-click path by
                // position only.
                list.performItemClick(null, i, i);
                TestSupport.idle(200);
                return (Preference) item;
            }
        }
        // Fails the test at once when no row has that title.
        throw new AssertionError("no preference " + title);
    }

    private static ListView settingsList(MainActivity activity) {
        // Preference fragments keep their rows in the platform list id.
        return (ListView) current(activity).getView().findViewById(android.R.id.list);
    }

    private static void pick(String entry) {
        // Takes the most recent dialog Robolectric recorded, so it must be called right after the
        // click that opened that dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // Clicks every entry whose text matches. If nothing matches, nothing is clicked and the
        // dialog stays open.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (entry.equals(String.valueOf(items.getAdapter().getItem(i))))
                items.performItemClick(items.getChildAt(i), i, i);
        TestSupport.idle(200);
    }

    @Test
    public void eachSettingIsStoredAndReadBack() throws Exception {
        MainActivity activity = startOnSettings();
        ListView list = settingsList(activity);

        // networks: nothing stored means all; unticking Twitter stores the others
        assertTrue(ConnectorPreferenceFragment.isSyncable(activity, SocialType.TWITTER));
        // Opens the network multi-choice dialog. Picking Twitter toggles its tick, and the
        // positive button stores the networks still ticked.
        click(list, activity.getString(R.string.SETTINGS_SELECT_NETWORKS_TITLE));
        pick(activity.getString(SocialType.TWITTER.getDialog()));
        ReceivedCardsTest.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(ConnectorPreferenceFragment.isSyncable(activity, SocialType.TWITTER));
        assertTrue(ConnectorPreferenceFragment.isSyncable(activity, SocialType.VKONTAKTE));

        // interval: a choice is stored; anything under 120 s reads as 120 s and is rewritten
        assertEquals(120, ConnectorPreferenceFragment.getCurrentInterval(activity));
        // click returns the preference, so its summary can be checked after the choice.
        Preference interval = click(list, activity.getString(R.string.SETTINGS_UPDATE_TITLE));
        // "5 minutes" is read back as 300 seconds.
        pick("5 minutes");
        assertEquals(300, ConnectorPreferenceFragment.getCurrentInterval(activity));
        assertEquals("5 minutes", interval.getSummary().toString());
        // Writes 60 straight into shared preferences, past the dialog, to hit the lower bound.
        // commit is used so the write is finished before the read. The reader then returns 120 and
        // stores "120" in place of "60".
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(ConnectorPreferenceFragment.PREF_INTERVAL_KEY, "60").commit();
        assertEquals(120, ConnectorPreferenceFragment.getCurrentInterval(activity));
        assertEquals("120", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(ConnectorPreferenceFragment.PREF_INTERVAL_KEY, null));

        // auto-read switch
        assertFalse(ConnectorPreferenceFragment.isAutoreadEnabled(activity));
        // The switch is off by default, so one click turns auto-read on.
        click(list, activity.getString(R.string.SETTING_AUTOREAD_TITLE));
        assertTrue(ConnectorPreferenceFragment.isAutoreadEnabled(activity));

        // quick answers: defaults until edited
        assertEquals(activity.getString(R.string.def_msg2), ConnectorPreferenceFragment.getAnswer(activity, PrefAnswer.ANSWER2));
        // The quick-answer row is a nested screen that opens in its own dialog, so its rows live
        // in that dialog's list.
        PreferenceScreen answers = (PreferenceScreen) click(list, activity.getString(R.string.SETTINGS_QUICK_ANSWER_TITLE));
        ListView answerList = (ListView) answers.getDialog().findViewById(android.R.id.list);
        EditTextPreference answer = (EditTextPreference) click(answerList, PrefAnswer.ANSWER2.title());
        // Text is set on the edit field directly. The positive button then stores it and refreshes
        // the summary.
        answer.getEditText().setText("On my way");
        ReceivedCardsTest.tap(((AlertDialog) answer.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("On my way", ConnectorPreferenceFragment.getAnswer(activity, PrefAnswer.ANSWER2));
        assertEquals("On my way", answer.getSummary().toString());
    }

    @Test
    public void languageSwitchRecreatesTheScreenInIt() throws Exception {
        MainActivity activity = startOnSettings();
        // Starts from "en", read before any choice is made.
        assertEquals("en", ConnectorPreferenceFragment.getLang(activity));
        click(settingsList(activity), activity.getString(R.string.SETTINGS_SELECT_LANGUAGE_TITLE));
        pick("Russian");
        // The extra idle lets the recreation that the language change posted run.
        TestSupport.idle(500);
        assertEquals("ru", ConnectorPreferenceFragment.getLang(activity));
        MainActivity recreated = controller.get();
        // A different activity object shows the screen was recreated, not just refreshed.
        assertTrue(recreated != activity);
        assertTrue(current(recreated) instanceof ConnectorPreferenceFragment);
        // Row 1's title now comes from the Russian resources, which shows the new activity loaded
        // the chosen language.
        assertEquals("Язык приложения", String.valueOf(((Preference) settingsList(recreated).getAdapter().getItem(1)).getTitle()));
    }

    @Test
    public void blackListDeleteAndRemoveAll() throws Exception {
        // Two entries are stored before the activity starts, so the black list screen already has
        // them when it opens.
        BlackListManager.getInstance().addItem(new BlackList(0, "Vera", SocialType.VKONTAKTE, null, "777", 2000));
        BlackListManager.getInstance().addItem(new BlackList(0, "Oleg", SocialType.ODNOKLASSNIKI, null, "12345", 1000));
        // An OK dialog from friend 12345 matches Oleg's stored id "12345", so isBlackListed
        // reports it until the list is cleared.
        OKDialog oleg = GsonHelper.parse("{\"friend_uid\":12345}", OKDialog.class);
        MainActivity activity = startOnSettings();
        click(settingsList(activity), activity.getString(R.string.SETTINGS_BLACKLIST_TITLE));
        TestSupport.idle(500);
        assertTrue(current(activity) instanceof BlackListFragment);
        ListView list = (ListView) current(activity).getView().findViewById(R.id.blackList);
        assertEquals("Oleg", ((BlackList) list.getAdapter().getItem(0)).getTitle());
        assertTrue(BlackListManager.getInstance().isBlackListed(oleg));

        // a swipe opens a row's delete
        ReceivedCardsTest.tap(ReceivedCardsTest.swipeOpen(list, 1).findViewById(R.id.delete_card_button));
        // Row 1 (Vera) was deleted, which leaves Oleg alone at row 0.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Oleg", ((BlackList) list.getAdapter().getItem(0)).getTitle());

        // remove all clears the screen and the filter
        ReceivedCardsTest.tap(current(activity).getView().findViewById(R.id.removeAll));
        assertEquals(0, list.getAdapter().getCount());
        // With no rows left, the fragment shows its empty view.
        assertEquals(View.VISIBLE, current(activity).getView().findViewById(R.id.empty).getVisibility());
        // Clearing also removes Oleg from what isBlackListed checks, not only from the screen.
        assertFalse(BlackListManager.getInstance().isBlackListed(oleg));
    }

    @Test
    public void howToOpensSyncPagesFullScreen() throws Exception {
        MainActivity activity = startOnSettings();
        click(settingsList(activity), activity.getString(R.string.SETTINGS_HOW_TO));
        TestSupport.idle(500);
        // The how-to replaces the settings fragment in the same container.
        assertTrue(current(activity) instanceof SyncDialog);
        // Full screen here means the activity's toolbar is hidden while the pages show.
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        ViewPager pager = (ViewPager) current(activity).getView().findViewById(R.id.pager);
        // Three pages, with one indicator child for each page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((android.view.ViewGroup) current(activity).getView().findViewById(R.id.indicator)).getChildCount());
        // Back must both bring back the settings fragment and show the toolbar again.
        activity.onBackPressed();
        TestSupport.idle(500);
        assertTrue(current(activity) instanceof ConnectorPreferenceFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
    }
}
