/*
 * Drives the My Cards screen from the app's start under Robolectric. Each test starts MainActivity
 * with the tutorial marked as seen, then works the real views: the add-card dialog, the custom
 * card form, the card list and its swipe panels, and the card detail. It checks what the fragments
 * show, what PersonalManager stores, which intents are started and which toasts appear. A
 * StandInServer runs for every test and receives the card backups, which the first test polls for.
 * Helpers call TestSupport.idle after each action before reading the screen again.
 */
package ralvitor.connector.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import eu.janmuller.android.simplecropimage.CropImage;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.connector.widget.swipelist.SwipeListView;
import standin.StandInServer;

/**
 * My Cards: a card made by hand, its detail, edit and delete, the form's refusals and the swipe
 * panels, all from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCardsTest {

    /**
     * Set by setUp and stopped by tearDown; backedUp reads the backup items it has received.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps one test's backups out of the next test's backedUp
        // lookups.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Pending requests are stopped before the server they talk to goes away.
        TestSupport.stopRequests();
        TestSupport.stopServer(server);
        // Tests that expect an empty or one-card PersonalManager list rely on each test starting
        // from new singletons.
        TestSupport.resetSingletons();
    }

    /**
     * The tutorial is marked as seen before the activity is created. A start with no stored cards
     * then brings up the "add_group" dialog that openCustomForm reads.
     */
    private static MainActivity start() {
        PrefTokenUtils.saveTutorial();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The first wait is longer (1500 ms) to cover the start; later steps wait 500 ms.
        TestSupport.idle(1500);
        return activity;
    }

    /**
     * The fragment in R.id.container is the screen now shown. It is read again after each
     * navigation because the instance changes.
     */
    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The view is fetched anew on each call, so tests call this again after going back instead of
     * keeping an older list.
     */
    private static SwipeListView list(MainActivity activity) {
        return (SwipeListView) current(activity).getView().findViewById(R.id.cardsList);
    }

    /** Opens the custom card form from the add-card dialog that a start without cards offers. */
    private static AddCardFragment openCustomForm(MainActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_group");
        ListView types = (ListView) dialog.getView().findViewById(R.id.cardsList);
        // The custom form is the last entry of the dialog's list, so its index is getCount() - 1;
        // for five entries that is 4.
        int custom = types.getCount() - 1;
        // The same number serves as child index, position and id.
        types.performItemClick(types.getChildAt(custom), custom, custom);
        TestSupport.idle(500);
        return (AddCardFragment) current(activity);
    }

    /**
     * Sets the text directly, without key events, so no typing is simulated.
     */
    private static void type(Fragment form, int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }

    /**
     * Presses the form's save button, then waits for the navigation or toast it causes.
     */
    private static void save(Fragment form) {
        form.getView().findViewById(R.id.saveProfile).performClick();
        TestSupport.idle(500);
    }

    /** A finger moving sideways across the row at position. */
    private static void swipe(ListView list, int position, boolean right) {
        // ListView children are only the rows on screen, so the child index is the position minus
        // the first visible position. For example, position 3 with first visible position 1 is
        // child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The finger runs along the row's vertical middle and starts at the list's horizontal
        // middle.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() / 2f;
        // The finger ends 200 px right or left of the start. With a width of 480, x is 240 and a
        // right swipe ends at 440.
        float to = right ? x + 200 : x - 200;
        // All four events share this down time, so the list reads them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two MOVE steps, first halfway and then to the end, 10 ms apart, followed by UP. A right
        // swipe from 240 passes 340 and then 440.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (x + to) / 2, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, to, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, to, y, 0));
        TestSupport.idle(500);
    }

    /**
     * True only when a view with this tag exists and is visible. The tests use "Left_" or "Right_"
     * plus the row position.
     */
    private static boolean shown(ListView list, String tag) {
        View panel = list.findViewWithTag(tag);
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void cardMadeByHandIsListedOpenedEditedAndDeleted() throws Exception {
        // A Google account is on the device before the app starts.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.com", "com.google"));
        MainActivity activity = start();
        AddCardFragment form = openCustomForm(activity);
        type(form, R.id.custom_first_name, "Ann");
        type(form, R.id.custom_last_name, "Lee");
        type(form, R.id.custom_work, "Cook");
        type(form, R.id.custom_place, "Oslo");
        type(form, R.id.custom_contact, "ann@example.com");
        save(form);

        // A successful save leaves the form and returns to My Cards.
        assertTrue(current(activity) instanceof MyCardsFragment);
        ListView list = list(activity);
        assertEquals(1, list.getCount());
        assertEquals("Ann Lee", text(list.getChildAt(0), R.id.cardUserName));
        assertEquals("Cook", text(list.getChildAt(0), R.id.cardUserPosition));
        // The hand-made card has SocialType.NONE. Its key ties the later edit, delete and backup
        // checks to this same record.
        final Profile card = PersonalManager.getInstance().getList().get(0);
        assertEquals(SocialType.NONE, card.getSocialType());
        // Polls until the server holds a backup of this card with status 0. Status 1 marks a
        // removal, which is checked at the end.
        TestSupport.waitFor(() -> backedUp(card.getKey(), 0) != null);

        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.idle(500);
        Fragment detail = current(activity);
        assertTrue(detail instanceof CardDetailFragment);
        // Row 0 of the detail list is the header. It is built from the adapter with getView(0,
        // null, null) rather than read from the screen.
        View header = ((ListView) detail.getView().findViewById(R.id.cardsList)).getAdapter().getView(0, null, null);
        assertEquals("Ann Lee", text(header, R.id.cardUserName));
        ViewGroup rows = (ViewGroup) header.findViewById(R.id.details_container);
        // The header has three detail rows, in order: contact, work and place. The first and last
        // names show in the header's name field instead.
        assertEquals(3, rows.getChildCount());
        assertEquals("ann@example.com", text(rows.getChildAt(0), R.id.card_detail_value));
        assertEquals("Cook", text(rows.getChildAt(1), R.id.card_detail_value));
        assertEquals("Oslo", text(rows.getChildAt(2), R.id.card_detail_value));
        TextView profileButton = (TextView) header.findViewById(R.id.show_profile_button);
        // An e-mail contact gives a send-email button. Pressing it starts an intent whose data's
        // scheme-specific part is the address itself.
        assertEquals(activity.getString(R.string.send_email), profileButton.getText().toString());
        profileButton.performClick();
        assertEquals("ann@example.com", shadowOf(activity).getNextStartedActivity().getData().getSchemeSpecificPart());
        shadowOf(activity).clickMenuItem(R.id.share_card);
        TestSupport.idle(500);
        // The share menu item opens the "show_share" dialog. It is dismissed before back is
        // pressed, so back leaves the detail.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("show_share"));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("show_share")).dismiss();
        activity.onBackPressed();
        TestSupport.idle(500);
        // The title shows that back from the detail lands on My Cards again.
        assertEquals(activity.getString(R.string.title_my_cards), activity.getSupportActionBar().getTitle().toString());

        list = list(activity);
        // A right swipe opens row 0's left panel, tagged "Left_0", which holds the edit and delete
        // buttons.
        swipe(list, 0, true);
        list.findViewWithTag("Left_0").findViewById(R.id.edit_card_button).performClick();
        TestSupport.idle(500);
        form = (AddCardFragment) current(activity);
        // The edit form opens already filled with the card's fields.
        assertEquals("ann@example.com", text(form.getView(), R.id.custom_contact));
        type(form, R.id.custom_first_name, "Anna");
        save(form);

        // The list is read again because the form replaced the earlier view.
        list = list(activity);
        assertEquals("Anna Lee", text(list.getChildAt(0), R.id.cardUserName));
        List<Profile> stored = PersonalManager.getInstance().getList();
        // One stored card with the unchanged key shows that saving an edit updates the card rather
        // than adding a second one.
        assertEquals(1, stored.size());
        assertEquals(card.getKey(), stored.get(0).getKey());

        swipe(list, 0, true);
        list.findViewWithTag("Left_0").findViewById(R.id.delete_card_button).performClick();
        TestSupport.idle(500);
        // The delete confirmation is a child fragment of My Cards, not of the activity, so it is
        // looked up there.
        DialogFragment confirm = (DialogFragment) current(activity).getChildFragmentManager().findFragmentByTag("show_error");
        confirm.getView().findViewById(R.id.dialog_yes).performClick();
        TestSupport.idle(500);
        // After deleting, the list is empty, the empty view shows and the manager holds nothing.
        assertEquals(0, list(activity).getCount());
        assertEquals(View.VISIBLE, current(activity).getView().findViewById(R.id.empty).getVisibility());
        assertTrue(PersonalManager.getInstance().getList().isEmpty());
        // The removal reaches the server as a backup of the same key with status 1.
        TestSupport.waitFor(() -> backedUp(card.getKey(), 1) != null);
    }

    /** The backup of the card with this key and status (1 = removed) that the server keeps. */
    private StandInServer.Item backedUp(long key, int status) {
        // Scans the backup items stored under the current user's key in the "personal" set. The
        // first item matching both id and status is returned; null keeps waitFor polling.
        for (StandInServer.Item item : server.getBackup().getItems(MainActivity.getUserKey(), "personal"))
            if (item.getDbId() == key && item.getStatus() == status)
                return item;
        return null;
    }

    @Test
    public void formRefusesEmptyFirstNameAndEmptyContact() throws Exception {
        MainActivity activity = start();
        DialogFragment prompt = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_group");
        // The start prompt is closed with its neutral button, and the add dialog is reopened from
        // the menu. This reaches the form by the second path too.
        prompt.getView().findViewById(R.id.dialog_neutral).performClick();
        TestSupport.idle(500);
        shadowOf(activity).clickMenuItem(R.id.add_card);
        TestSupport.idle(500);
        AddCardFragment form = openCustomForm(activity);

        // A first name of spaces only counts as empty, so the name toast shows even though a
        // contact is given.
        type(form, R.id.custom_first_name, "  ");
        type(form, R.id.custom_contact, "+4712345678");
        save(form);
        assertEquals(activity.getString(R.string.msg_add_card_name), ShadowToast.getTextOfLatestToast());

        type(form, R.id.custom_first_name, "Ann");
        // With a name but an empty contact, the contact toast shows instead.
        type(form, R.id.custom_contact, "");
        save(form);
        assertEquals(activity.getString(R.string.msg_add_card_contact), ShadowToast.getTextOfLatestToast());
        // Neither refusal leaves the form or stores a card.
        assertTrue(current(activity) instanceof AddCardFragment);
        assertTrue(PersonalManager.getInstance().getList().isEmpty());
    }

    @Test
    public void onlyOneRowKeepsItsPanelOpenAndSwipesOpenNoCard() throws Exception {
        PrefTokenUtils.saveTutorial();
        // Both cards are stored before start, so the list shows them as rows 0 and 1. The second
        // card is Google+.
        PersonalManager.getInstance().addItem(new PersonalProfile(SocialType.NONE, "Ann", "", null, null, null, "+4712345678"));
        PersonalManager.getInstance().addItem(new PersonalProfile(SocialType.GOOGLE_PLUS, "Bob", "", null, null, null, "https://plus.example/bob"));
        MainActivity activity = start();
        ListView list = list(activity);

        // Opening a row's left panel closes the panel already open on another row.
        swipe(list, 0, true);
        assertTrue(shown(list, "Left_0"));
        swipe(list, 1, true);
        assertTrue(shown(list, "Left_1"));
        assertFalse(shown(list, "Left_0"));
        // A left swipe opens the right panel, tagged "Right_0".
        swipe(list, 0, false);
        assertTrue(shown(list, "Right_0"));
        // Row 1 still has its left panel open. The first left swipe only closes it; the second
        // opens the right panel and closes row 0's panel.
        swipe(list, 1, false);
        assertFalse(shown(list, "Left_1"));
        swipe(list, 1, false);
        assertTrue(shown(list, "Right_1"));
        assertFalse(shown(list, "Right_0"));
        // No swipe opens a card; the screen is still My Cards.
        assertTrue(current(activity) instanceof MyCardsFragment);

        // The first right swipe closes row 1's right panel, and the second opens its left panel.
        swipe(list, 1, true);
        swipe(list, 1, true);
        list.findViewWithTag("Left_1").findViewById(R.id.edit_card_button).performClick();
        TestSupport.idle(500);
        // Editing the Google+ card is refused with a toast, and the screen does not change.
        assertEquals(activity.getString(R.string.error_edit_socialcard), ShadowToast.getTextOfLatestToast());
        assertTrue(current(activity) instanceof MyCardsFragment);
    }

    @Test
    public void profileButtonDialsAPhoneAndOpensALink() throws Exception {
        PrefTokenUtils.saveTutorial();
        // A phone contact written with spaces.
        PersonalManager.getInstance().addItem(new PersonalProfile(SocialType.NONE, "Ann", "", null, null, null, "+47 123 45 678"));
        PersonalManager.getInstance().addItem(new PersonalProfile(SocialType.GOOGLE_PLUS, "Bob", "", null, null, null, "https://plus.example/bob"));
        MainActivity activity = start();

        TextView button = openDetail(activity, 0);
        assertEquals(activity.getString(R.string.dial), button.getText().toString());
        button.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent keeps the number exactly as stored, spaces included.
        assertEquals("+47 123 45 678", dial.getData().getSchemeSpecificPart());
        activity.onBackPressed();
        TestSupport.idle(500);

        button = openDetail(activity, 1);
        assertEquals(activity.getString(R.string.social_google), button.getText().toString());
        button.performClick();
        // For the Google+ card, the started intent wraps the view intent in EXTRA_INTENT. That
        // inner intent carries the card's URL.
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://plus.example/bob", view.getDataString());
    }

    /** Opens the card at position from the list; gives the detail's profile button. */
    private static TextView openDetail(MainActivity activity, int position) {
        // The row is clicked by position, which is also its child index while the list starts at
        // its top.
        ListView list = list(activity);
        list.performItemClick(list.getChildAt(position), position, position);
        TestSupport.idle(500);
        ListView detail = (ListView) current(activity).getView().findViewById(R.id.cardsList);
        // Returns the profile button from a header built fresh by the adapter; the on-screen
        // header is not used.
        return (TextView) detail.getAdapter().getView(0, null, null).findViewById(R.id.show_profile_button);
    }

    @Test
    public void cameraPhotoIsCroppedOnlyWhenTakenAlsoAfterTheScreenTurns() throws Exception {
        PrefTokenUtils.saveTutorial();
        // The controller is kept so the activity can later be recreated, as when the screen turns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle(1500);
        AddCardFragment form = openCustomForm(controller.get());

        // the camera is handed a new file and comes back cancelled
        form.createImageFile();
        // The camera comes back cancelled, so no crop screen is started.
        form.onActivityResult(AddCardFragment.MAKE_PHOTO, Activity.RESULT_CANCELED, null);
        TestSupport.idle(500);
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        // the photo is taken while the screen turns; the new screen crops it
        File photo = form.createImageFile();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The recreated activity has a new form instance. It still has to find the photo created
        // before the turn.
        controller.recreate();
        TestSupport.idle(500);
        ((AddCardFragment) current(controller.get())).onActivityResult(AddCardFragment.MAKE_PHOTO, Activity.RESULT_OK, null);
        TestSupport.idle(500);
        Intent crop = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
    }

    @Test
    public void galleryPictureIsCroppedSquareAndShownOnTheCard() throws Exception {
        MainActivity activity = start();
        AddCardFragment form = openCustomForm(activity);
        // The avatar button opens the "avatar" dialog as a child of the form, and its gallery
        // button asks for a picture.
        form.getView().findViewById(R.id.changeAvatar).performClick();
        TestSupport.idle(500);
        DialogFragment choose = (DialogFragment) form.getChildFragmentManager().findFragmentByTag("avatar");
        choose.getView().findViewById(R.id.gallery_dialog_button).performClick();
        TestSupport.idle(500);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 200x100 picture is written to the cache, so it is wider than it is tall.
        File picture = new File(activity.getCacheDir(), "picture.jpg");
        Bitmap wide = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            wide.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery's answer carries the picture's file URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestSupport.idle(500);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // CropImage is only created with the crop intent; its result code and intent are handed
        // back unchanged.
        CropImage cropScreen = Robolectric.buildActivity(CropImage.class, crop).create().get();
        shadowOf(activity).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        TestSupport.idle(500);

        ImageView avatar = (ImageView) form.getView().findViewById(R.id.cardUserAvatar);
        Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
        // The wide picture comes back square at 100x100, the size of its shorter side.
        assertEquals(100, shown.getWidth());
        assertEquals(100, shown.getHeight());

        type(form, R.id.custom_first_name, "Ann");
        type(form, R.id.custom_contact, "+4712345678");
        save(form);
        // Saving starts a service. It gets the cropped file's path under "image_file_path" and the
        // new card's key as the first entry of "key".
        Intent upload = shadowOf(activity).getNextStartedService();
        assertEquals(crop.getStringExtra(CropImage.IMAGE_PATH), upload.getStringExtra("image_file_path"));
        assertEquals(PersonalManager.getInstance().getList().get(0).getKey().longValue(), upload.getLongArrayExtra("key")[0]);
    }
}
