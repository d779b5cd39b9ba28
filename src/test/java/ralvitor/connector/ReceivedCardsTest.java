/*
 * Exercises the received-cards part of the app under Robolectric: the groups screen opened from
 * drawer row 1, the cards inside a group, the search field, the swipe menu on rows and the
 * confirmation dialogs. Tests set up state through ImportedManager and CategoryManager or through
 * the real screens. They act with swipeOpen and tap and find dialogs with dialogView and asked.
 * Only the first test starts the server and registers an account, since it checks that changes
 * reach the backup; tearDown stops the server only when one was started.
 */
package ralvitor.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ralvitor.connector.adapter.GroupsListAdapter;
import ralvitor.connector.adapter.ImportedCardsListAdapter;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.db.ImportedManager;
import ralvitor.connector.fragment.AbstractAcceptedFragment;
import ralvitor.connector.fragment.AcceptedGroupFragment;
import ralvitor.connector.fragment.CardDetailFragment;
import ralvitor.connector.fragment.ImportedCardsFragment;
import ralvitor.connector.model.Category;
import ralvitor.connector.model.ImportedProfile;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.connector.utils.PrefUsersProfiles;
import standin.StandInServer;

/**
 * Received cards and their groups, reached from the drawer's received-cards entry.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedCardsTest {

    /**
     * Null unless a test started it, which tearDown checks.
     */
    private StandInServer server;

    @After
    public void tearDown() throws Exception {
        TestSupport.stopRequests();
        if (server != null)
            TestSupport.stopServer(server);
        TestSupport.resetSingletons();
    }

    /**
     * Skips the tutorial, waits until the default groups exist, then opens drawer row 1, the
     * groups screen.
     */
    private MainActivity startOnGroups() throws Exception {
        PrefTokenUtils.saveTutorial();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle(1500);
        final int groups = activity.getResources().getStringArray(R.array.default_groups).length;
        TestSupport.waitFor(() -> CategoryManager.getInstance().getList().size() == groups);
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        TestSupport.idle(500);
        return activity;
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Looks the dialog up in the host fragment's own FragmentManager, not its child manager, and
     * fails with the tag as message when it is absent.
     */
    private static View dialogView(Fragment host, String tag) {
        DialogFragment dialog = (DialogFragment) host.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        return dialog.getView();
    }

    /** The question or notice that the screen shows. */
    private static View asked(MainActivity activity) {
        // Confirmations and notices are children of the current screen tagged SHOW_ERROR, unlike
        // the edit dialogs that dialogView finds.
        return ((DialogFragment) current(activity).getChildFragmentManager()
                .findFragmentByTag(AbstractAcceptedFragment.SHOW_ERROR)).getView();
    }

    private static ListView list(MainActivity activity) {
        return (ListView) current(activity).getView().findViewById(R.id.cardsList);
    }

    private static int rowOf(ListView list, String title) {
        // Rows hold Category items on the groups screen and Profile items in card lists and search
        // results, so the text compared is the title or the full name; the first match wins and no
        // match fails the test.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String name = item instanceof Category ? ((Category) item).getTitle() : ((Profile) item).getFullName();
            if (title.equals(name))
                return i;
        }
        throw new AssertionError("no row " + title);
    }

    /** A swipe to the right over the row opens its edit/delete menu; the row view is returned. */
    static View swipeOpen(ListView list, int position) {
        // The idle first lets the list lay out its rows.
        TestSupport.idle(100);
        // Turns the adapter position into a child index: position 3 with first visible row 1 is
        // child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The gesture runs along the row's vertical middle, so a row at top 120 with height 80 is
        // swiped at y 160.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 10, a move to x 200 after 50 ms and up there at 100 ms make a rightward swipe
        // of 190 pixels.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, y, 0));
        TestSupport.idle(500);
        // The row is fetched again after the wait, since the list may have rebound its children.
        row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, row.findViewById(R.id.left_menu).getVisibility());
        return row;
    }

    static void tap(View view) {
        // Each tap lets 300 ms pass so that the dialogs and list updates caused by the click are
        // in place before the next step.
        view.performClick();
        TestSupport.idle(300);
    }

    private static void typeSearch(MainActivity activity, String text) {
        ((EditText) current(activity).getView().findViewById(R.id.search_imported)).setText(text);
    }

    @Test
    public void receivedCardInNewGroupIsFoundEditedDeletedAndGroupMadeDefault() throws Exception {
        server = TestSupport.startServer();
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("new.user@example.com", "com.google"));
        PrefUsersProfiles.setLastSync();
        MainActivity activity = startOnGroups();
        ListView list = list(activity);

        // a new group
        tap(current(activity).getView().findViewById(R.id.addGroup));
        View edit = dialogView(current(activity), "add_group");
        ((EditText) edit.findViewById(R.id.group_title)).setText("Clients");
        tap(edit.findViewById(R.id.save_group_button));
        // Four default groups plus Clients make five rows.
        assertEquals(5, list.getAdapter().getCount());
        // The new group's key, used below to read its cards and its server entry.
        int clientsKey = ((Category) list.getAdapter().getItem(rowOf(list, "Clients"))).getKey();

        // a card comes in by NFC or Bluetooth; the default group is preselected
        PersonalProfile sent = new PersonalProfile(SocialType.VKONTAKTE, "Anna", "Petrova", null, "Riga",
                "Acme", "http://vk.com/anna");
        // The received card arrives as share JSON, and the dialog preselects the default group,
        // Friends.
        activity.showNewRecievedCardDialog(sent.getShareJson());
        TestSupport.idle(300);
        View add = dialogView(current(activity), "received_card");
        Spinner spinner = (Spinner) add.findViewById(R.id.spinner);
        assertEquals("Friends", spinner.getSelectedItem());
        // Selects Clients by its spinner label; if a label repeated, the last match would be
        // selected.
        for (int i = 0; i < spinner.getCount(); i++)
            if ("Clients".equals(spinner.getItemAtPosition(i)))
                spinner.setSelection(i);
        TestSupport.idle(300);
        ((EditText) add.findViewById(R.id.add_card_comment)).setText("met at the fair");
        tap(add.findViewById(R.id.add_card_button));
        List<Profile> inGroup = ImportedManager.getInstance().getList(clientsKey);
        assertEquals(1, inGroup.size());
        final Profile card = inGroup.get(0);
        assertEquals("met at the fair", card.getComment());
        // Adding the card also backs it up under the "imported" kind.
        TestSupport.waitFor(() -> server.getBackup().getItem(MainActivity.getUserKey(), "imported", card.getKey()) != null);
        View clientsRow = list.getChildAt(rowOf(list, "Clients"));
        // The group row's counter shows its card count in parentheses.
        assertEquals("(1)", ((TextView) clientsRow.findViewById(R.id.groupCount)).getText().toString());

        // the group row opens its cards
        list.performItemClick(clientsRow, rowOf(list, "Clients"), 0);
        TestSupport.idle(500);
        assertTrue(current(activity) instanceof ImportedCardsFragment);
        ListView cards = list(activity);
        assertEquals(1, cards.getAdapter().getCount());
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        TestSupport.idle(500);
        assertTrue(current(activity) instanceof CardDetailFragment);
        // Two back presses leave the detail screen and then the group's card list.
        activity.onBackPressed();
        TestSupport.idle(500);
        activity.onBackPressed();
        TestSupport.idle(500);
        assertTrue(current(activity) instanceof AcceptedGroupFragment);
        // The list is fetched again because the groups screen has a new view after coming back.
        list = list(activity);

        // found by search on the groups screen, highlighted
        typeSearch(activity, "petr");
        // 600 ms covers the search delay; "petr" matches "Petrova" regardless of case, and the
        // list switches to the card adapter.
        TestSupport.idle(600);
        assertTrue(list.getAdapter() instanceof ImportedCardsListAdapter);
        assertEquals(1, list.getAdapter().getCount());
        TextView name = (TextView) list.getChildAt(0).findViewById(R.id.cardUserName);
        // A matched name is shown as Spanned text that carries its highlight.
        assertTrue(name.getText() instanceof Spanned);

        // edited
        tap(swipeOpen(list, 0).findViewById(R.id.edit_card_button));
        add = dialogView(current(activity), "add_card");
        ((EditText) add.findViewById(R.id.add_card_comment)).setText("partner");
        tap(add.findViewById(R.id.add_card_button));
        assertEquals("partner", ImportedManager.getInstance().getList(clientsKey).get(0).getComment());

        // deleted
        tap(swipeOpen(list, 0).findViewById(R.id.delete_card_button));
        tap(asked(activity).findViewById(R.id.dialog_yes));
        assertTrue(ImportedManager.getInstance().getList(clientsKey).isEmpty());
        assertEquals(0, list.getAdapter().getCount());
        // Deleting marks the card's server entry with status 1 and does not remove it.
        TestSupport.waitFor(() -> server.getBackup().getItem(MainActivity.getUserKey(), "imported", card.getKey()).getStatus() == 1);

        // back clears the search
        activity.onBackPressed();
        TestSupport.idle(300);
        assertTrue(list.getAdapter() instanceof GroupsListAdapter);

        // the group made default: it is marked, and the next received card preselects it
        makeDefault(activity, list, "Clients");
        // The default group is kept in the preferences by its key.
        assertEquals(clientsKey, PrefUsersProfiles.getDefaultGroup());
        TextView title = (TextView) list.getChildAt(rowOf(list, "Clients")).findViewById(R.id.groupTitle);
        // Index 0 of the compound drawables is the left one; only the default group's title
        // carries that mark.
        assertNotNull(title.getCompoundDrawables()[0]);
        assertNull(((TextView) list.getChildAt(rowOf(list, "Friends")).findViewById(R.id.groupTitle))
                .getCompoundDrawables()[0]);
        activity.showNewRecievedCardDialog(sent.getShareJson());
        TestSupport.idle(300);
        add = dialogView(current(activity), "received_card");
        // contains is used because the spinner item may hold more than the bare title.
        assertTrue(((Spinner) add.findViewById(R.id.spinner)).getSelectedItem().toString().contains("Clients"));
        tap(add.findViewById(R.id.close_dialog_button));

        // then, no longer the default, deleted: marked removed and backed up
        makeDefault(activity, list, "Friends");
        // Friends was made default again first, because a default group only gets a notice and
        // cannot be deleted.
        tap(swipeOpen(list, rowOf(list, "Clients")).findViewById(R.id.delete_card_button));
        tap(asked(activity).findViewById(R.id.dialog_yes));
        // Back to the four default groups.
        assertEquals(4, list.getAdapter().getCount());
        TestSupport.waitFor(() -> server.getBackup().getItem(MainActivity.getUserKey(), "groups", clientsKey).getStatus() == 1);
        // No card named Anna remains after the group is gone.
        assertTrue(ImportedManager.getInstance().getList("Anna").isEmpty());
    }

    private static void makeDefault(MainActivity activity, ListView list, String group) {
        // Opens the group's edit dialog from the swipe menu, presses the make-default button and
        // saves.
        tap(swipeOpen(list, rowOf(list, group)).findViewById(R.id.edit_card_button));
        View edit = dialogView(current(activity), "add_group");
        edit.findViewById(R.id.setDefaultGroupButton).performClick();
        tap(edit.findViewById(R.id.save_group_button));
    }

    @Test
    public void defaultGroupCannotBeDeletedAndOthersAskWithTheirCount() throws Exception {
        // Ivan goes into group key 1, which is Work on this screen, so Work holds one card when
        // the screen opens.
        ImportedManager.getInstance().addItem(new ImportedProfile(SocialType.TWITTER, "Ivan", "Orlov", null, null,
                null, "http://twitter.com/ivan", null, 1));
        MainActivity activity = startOnGroups();
        ListView list = list(activity);
        Fragment groups = current(activity);

        // the default group only gets its notice
        tap(swipeOpen(list, rowOf(list, "Friends")).findViewById(R.id.delete_card_button));
        // Friends is the default group, so only the notice appears, with the yes button hidden;
        // the neutral button closes it and all four groups remain.
        assertEquals(activity.getString(R.string.delete_group_msg_default),
                ((TextView) asked(activity).findViewById(R.id.dialog_msg)).getText().toString());
        assertEquals(View.GONE, asked(activity).findViewById(R.id.dialog_yes).getVisibility());
        tap(asked(activity).findViewById(R.id.dialog_neutral));
        assertEquals(4, CategoryManager.getInstance().getList().size());

        // a group with cards asks with their count
        tap(swipeOpen(list, rowOf(list, "Work")).findViewById(R.id.delete_card_button));
        // The nonempty message is the format string filled with 1, Work's card count.
        assertEquals(String.format(activity.getString(R.string.delete_group_nonempty_msg), 1),
                ((TextView) asked(activity).findViewById(R.id.dialog_msg)).getText().toString());

        // a group needs a title
        tap(groups.getView().findViewById(R.id.addGroup));
        // Saving with an empty title shows a toast and keeps the dialog open, and no group is
        // added.
        tap(dialogView(groups, "add_group").findViewById(R.id.save_group_button));
        assertEquals(activity.getString(R.string.group_enter), ShadowToast.getTextOfLatestToast());
        assertNotNull(groups.getFragmentManager().findFragmentByTag("add_group"));
        assertEquals(4, CategoryManager.getInstance().getList().size());
    }

    @Test
    public void newGroupKeyLookupClosesItsCursor() {
        CategoryManager groups = CategoryManager.getInstance();
        groups.addItem(new Category(3, "Work", 3, false));
        // Close-guard errors recorded before getLastItem; every error present afterwards must
        // already be among them, so the lookup leaves no cursor unclosed.
        List<Throwable> open = ShadowCloseGuard.getErrors();
        // The group added with key 3 is the one returned as last.
        assertEquals(3, groups.getLastItem().getKey());
        assertTrue(open.containsAll(ShadowCloseGuard.getErrors()));
    }

    @Test
    public void searchInAGroupHighlightsTheMatchShowsEachFoundNameAndForgetsADeletedCard() throws Exception {
        // Both cards go into group key 1, Work.
        ImportedManager.getInstance().addItem(new ImportedProfile(SocialType.TWITTER, "Anna", "Mann", null, null,
                null, "http://twitter.com/anna", null, 1));
        ImportedManager.getInstance().addItem(new ImportedProfile(SocialType.TWITTER, "Heinz", "Straßmann", null, null,
                null, "http://twitter.com/heinz", null, 1));
        MainActivity activity = startOnGroups();
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(rowOf(list, "Work")), rowOf(list, "Work"), 0);
        TestSupport.idle(500);
        ListView cards = list(activity);

        // "ß" comes before the match: the highlight covers "mann" itself
        typeSearch(activity, "mann");
        TestSupport.idle(600);
        // Both surnames contain "mann", so both rows are found, with Heinz second.
        assertEquals(2, cards.getAdapter().getCount());
        Spanned name = (Spanned) ((TextView) cards.getChildAt(1).findViewById(R.id.cardUserName)).getText();
        assertEquals("Heinz Straßmann", name.toString());
        BackgroundColorSpan span = name.getSpans(0, name.length(), BackgroundColorSpan.class)[0];
        // In "Heinz Straßmann" the ß is the single character at index 10, so "mann" spans 11 to 15
        // and ends with the name.
        assertEquals(11, name.getSpanStart(span));
        assertEquals(15, name.getSpanEnd(span));

        // found by "ss" for "ß": nothing to highlight, yet the row shows its own name
        typeSearch(activity, "ssm");
        TestSupport.idle(600);
        // Only Heinz matches "ssm"; the shown name carries no span because the typed letters do
        // not appear in it as written.
        assertEquals(1, cards.getAdapter().getCount());
        CharSequence shown = ((TextView) cards.getChildAt(0).findViewById(R.id.cardUserName)).getText();
        assertEquals("Heinz Straßmann", shown.toString());
        assertFalse(shown instanceof Spanned);

        // deleted from the found rows, the card stays gone once the search is cleared
        tap(swipeOpen(cards, 0).findViewById(R.id.delete_card_button));
        tap(asked(activity).findViewById(R.id.dialog_yes));
        // A long press on the search field clears it; the Work group's list then shows only Anna.
        current(activity).getView().findViewById(R.id.search_imported).performLongClick();
        TestSupport.idle(300);
        assertEquals(1, cards.getAdapter().getCount());
    }

    @Test
    public void searchStartsAtTheThirdLetterHalfASecondAfterTyping() throws Exception {
        MainActivity activity = startOnGroups();
        // Ivan is added after the screen is already open, and the search below still finds him.
        ImportedManager.getInstance().addItem(new ImportedProfile(SocialType.TWITTER, "Ivan", "Orlov", null, null,
                null, "http://twitter.com/ivan", null, 1));
        ListView list = list(activity);

        typeSearch(activity, "iv");
        // Two letters never start a search, even after a full second.
        TestSupport.idle(1000);
        assertTrue(list.getAdapter() instanceof GroupsListAdapter);

        typeSearch(activity, "iva");
        // 300 ms after the third letter the list has not switched yet; after 600 ms it has, with
        // one result.
        TestSupport.idle(300);
        assertTrue(list.getAdapter() instanceof GroupsListAdapter);
        TestSupport.idle(300);
        assertTrue(list.getAdapter() instanceof ImportedCardsListAdapter);
        assertEquals(1, list.getAdapter().getCount());
        // While results are shown, the add-group button is hidden.
        assertEquals(View.GONE, current(activity).getView().findViewById(R.id.addGroup).getVisibility());

        // a long press clears it
        EditText search = (EditText) current(activity).getView().findViewById(R.id.search_imported);
        search.performLongClick();
        TestSupport.idle(300);
        assertEquals("", search.getText().toString());
        assertTrue(list.getAdapter() instanceof GroupsListAdapter);
    }

}
