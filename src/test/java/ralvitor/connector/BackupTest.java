/*
 * Drives the whole app under Robolectric to check that cards, received cards, groups and avatars
 * are copied to the backup server and restored from it. Each test starts MainActivity through
 * startApp and acts on the real screens with the helpers below. Transfers finish later than the
 * clicks that cause them, so the tests poll the server's backup store or the app's managers with
 * waitFor. setUp starts the server and registers one Google account. tearDown destroys any running
 * activity before it stops requests and the server, and resets the singletons last. newInstall and
 * oldDatabase prepare the device state that the next start then meets.
 */
package ralvitor.connector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.api.BackupApi;
import ralvitor.connector.db.AvatarManager;
import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.db.DBHelper;
import ralvitor.connector.db.ImportedManager;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.fragment.AddCardFragment;
import ralvitor.connector.fragment.MyCardsFragment;
import ralvitor.connector.model.Category;
import ralvitor.connector.model.MenuActions;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.service.UploadAvatarService;
import ralvitor.connector.utils.PrefTokenUtils;
import ralvitor.connector.utils.PrefUsersProfiles;
import standin.StandInServer;

/**
 * Backup to the app's server and restore on a new install with the same Google account, from the
 * app's start against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Google account name that setUp registers; newInstall leaves it in place, which is what lets
     * the second start find the earlier backup.
     */
    private static final String ACCOUNT = "backup.user@example.com";

    private StandInServer server;
    /**
     * Set by startApp; newInstall sets it back to null, and tearDown only takes an activity down
     * when one is still held here.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Registered before any start, so the app finds a Google account from its first launch.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account(ACCOUNT, "com.google"));
    }

    @After
    public void tearDown() throws Exception {
        // After newInstall the controller is null and there is nothing to destroy; otherwise the
        // activity is taken down before the server it may still be calling is stopped.
        if (controller != null)
            controller.pause().stop().destroy();
        TestSupport.stopRequests();
        TestSupport.stopServer(server);
        TestSupport.resetSingletons();
    }

    @Test
    public void cardsAndGroupReachServerAndComeBackOnNewInstall() throws Exception {
        MainActivity activity = startApp();
        // Read only after startApp, so it belongs to the account registered in setUp; it names the
        // user in every server lookup below.
        final String user = MainActivity.getUserKey();

        final Profile card = makeCard(activity, "Ann", "ann@example.com");
        final Profile removed = makeCard(activity, "Bob", "bob@example.com");
        // Bob must be on the server before he is deleted, otherwise the deletion could not be seen
        // changing his stored entry.
        waitFor(() -> server.getBackup().getItem(user, "personal", removed.getKey()) != null);
        deleteCard(activity, removed);
        // A removed item stays on the server and carries status 1 instead of disappearing.
        waitFor(() -> server.getBackup().getItem(user, "personal", removed.getKey()).getStatus() == 1);
        // The kept card's stored record must not hold its first name as the plain JSON string
        // "Ann".
        assertFalse(server.getBackup().getItem(user, "personal", card.getKey()).getRecord().contains("\"Ann\""));

        // Hands the activity the JSON that a sender's PersonalProfile would share; the dialog
        // tagged "received_card" then offers to add the card.
        activity.showNewRecievedCardDialog(new PersonalProfile(SocialType.NONE, "Carl", "Cole", null, null,
                "ACME", "carl@example.com").getShareJson());
        TestSupport.idle(500);
        dialog(activity, "received_card").getView().findViewById(R.id.add_card_button).performClick();
        // Exactly one imported item on the server shows that the received card was backed up once.
        waitFor(() -> server.getBackup().getItems(user, "imported").size() == 1);

        activity.showScreen(MenuActions.INBOX);
        TestSupport.idle(500);
        // The inbox screen holds the groups list and its add-group button.
        current(activity).getView().findViewById(R.id.addGroup).performClick();
        TestSupport.idle(500);
        View groupDialog = dialog(activity, "add_group").getView();
        ((EditText) groupDialog.findViewById(R.id.group_title)).setText("Clients");
        groupDialog.findViewById(R.id.save_group_button).performClick();
        // The expected server count is the app's default groups plus "Clients"; with four default
        // groups the wait ends at five entries.
        final int groups = activity.getResources().getStringArray(R.array.default_groups).length;
        waitFor(() -> server.getBackup().getItems(user, "groups").size() == groups + 1);

        // The update stamp of group key 0 is taken before the reinstall and compared at the end of
        // the test.
        long groupUpdate = server.getBackup().getItem(user, "groups", 0).getUpdate();
        // After this the device keeps only the account, so startApp must restore everything from
        // the server.
        newInstall();
        activity = startApp();
        // Only Ann comes back, because Bob's entry on the server is marked removed.
        waitFor(() -> PersonalManager.getInstance().getList().size() == 1);
        assertEquals(card.getKey(), PersonalManager.getInstance().getList().get(0).getKey());
        // Besides the manager's list, the My Cards screen itself must show exactly the restored
        // card.
        ListView list = (ListView) current(activity).getView().findViewById(R.id.cardsList);
        TestSupport.idle(500);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Ann", ((Profile) list.getAdapter().getItem(0)).getFirstName());

        // The received card is looked up in whatever group the preferences name as default after
        // the restore.
        List<Profile> received = ImportedManager.getInstance().getList(PrefUsersProfiles.getDefaultGroup());
        assertEquals(1, received.size());
        assertEquals("Carl", received.get(0).getFirstName());
        // Titles are collected so that a failed check prints every restored group; the count check
        // also rules out duplicated defaults.
        List<String> titles = new ArrayList<>();
        for (Category group : CategoryManager.getInstance().getList())
            titles.add(group.getTitle());
        assertTrue(titles.toString(), titles.contains("Clients"));
        assertEquals(groups + 1, titles.size());
        // The new install's own default groups did not replace the stored ones.
        assertEquals(groupUpdate, server.getBackup().getItem(user, "groups", 0).getUpdate());
    }

    @Test
    public void failedStoreLeavesItemsPendingAndALaterStartSendsThem() throws Exception {
        MainActivity activity = startApp();
        final String user = MainActivity.getUserKey();
        final Profile stored = makeCard(activity, "Ann", "ann@example.com");
        // Ann has to be stored first, so that deleting her later is a change to an existing server
        // entry.
        waitFor(() -> server.getBackup().getItem(user, "personal", stored.getKey()) != null);

        // From here every store request fails, so the new card and the deletion stay local.
        server.setFailStore(true);
        final Profile held = makeCard(activity, "Bob", "bob@example.com");
        deleteCard(activity, stored);
        TestSupport.idle(1000);
        assertNull(server.getBackup().getItem(user, "personal", held.getKey()));
        // The deletion did not reach the server, so Ann's entry keeps status 0.
        assertEquals(0, server.getBackup().getItem(user, "personal", stored.getKey()).getStatus());
        // Both Bob and the deleted Ann are counted as not yet synced.
        assertEquals(2, PersonalManager.getInstance().getNotSyncedList().size());

        server.setFailStore(false);
        // This restart skips newInstall and keeps the database, so the pending items are still
        // there for the new start to send.
        controller.pause().stop().destroy();
        TestSupport.resetSingletons();
        startApp();
        waitFor(() -> server.getBackup().getItem(user, "personal", held.getKey()) != null
                && server.getBackup().getItem(user, "personal", stored.getKey()).getStatus() == 1);
        // Once the server holds them, the local pending list must drain too.
        waitFor(() -> PersonalManager.getInstance().getNotSyncedList().isEmpty());
    }

    @Test
    public void avatarFailedUploadIsSentByALaterStartAndServedBack() throws Exception {
        MainActivity activity = startApp();
        // Stores fail before the card exists, so its avatar upload fails on the first try.
        server.setFailStore(true);
        byte[] cropped = makeCardWithAvatar(activity, "Ann", "ann@example.com");
        Profile card = PersonalManager.getInstance().getList().get(0);
        String fileName = BackupApi.generateAvatarFileName(card.getKey());
        // The card already points at its server URL, built from its key, although nothing has been
        // uploaded.
        assertEquals(BackupApi.generateAvatarUrl(card.getKey()), card.getAvatar());
        // The upload service is run by hand here; it fails because stores still fail.
        runStartedUpload();
        assertNull(server.getBackup().getAvatar(fileName));
        // The failed upload leaves the card's key in AvatarManager's list as pending.
        assertEquals(card.getKey(), AvatarManager.getInstance().getList().get(0));
        // The cropped picture is still held in ImageLoader's disk cache, filed under the server
        // URL.
        assertArrayEquals(cropped, read(ImageLoader.getInstance().getDiskCache().get(card.getAvatar())));

        server.setFailStore(false);
        controller.pause().stop().destroy();
        TestSupport.resetSingletons();
        startApp();
        runStartedUpload();
        // The restart's upload succeeded, so no avatar is left pending.
        assertTrue(AvatarManager.getInstance().getList().isEmpty());
        assertArrayEquals(cropped, server.getBackup().getAvatar(fileName));
        // A plain HTTP GET of the card's avatar URL is served the same bytes.
        HttpURLConnection served = (HttpURLConnection) new URL(card.getAvatar()).openConnection();
        assertArrayEquals(cropped, read(served.getInputStream()));
    }

    @Test
    public void olderDatabaseGetsTheColumnsAndTablesThatCardsGroupsAndBackupUse() throws Exception {
        // cards and groups without the later columns, no avatar table
        oldDatabase();
        // Writing and reading a card work on the upgraded personal table.
        PersonalManager.getInstance().addItem(new PersonalProfile(SocialType.NONE, "Ann", null, null, null,
                null, "ann@example.com"));
        assertEquals("Ann", PersonalManager.getInstance().getList().get(0).getFirstName());
        // AvatarManager works although the older file had no avatar table.
        AvatarManager.getInstance().addItem(5L);
        assertEquals(Long.valueOf(5), AvatarManager.getInstance().getList().get(0));
        Category friends = new Category(0, "Friends", 0, false);
        CategoryManager.getInstance().addItem(friends);
        // Marking Friends with sync value 0 affects exactly one row, after which it is listed as
        // not synced.
        assertEquals(1, CategoryManager.getInstance().updateSynced(friends, 0));
        assertEquals("Friends", CategoryManager.getInstance().getNotSyncedList().get(0).getTitle());
    }

    /**
     * Leaves the database file that an older build made, for the app's helper to open.
     */
    private static void oldDatabase() {
        // Opens the same file that DBHelper uses, directly and not through the helper, so none of
        // the helper's create or upgrade code runs here.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(DBHelper.DATABASE_NAME), null);
        // The personal and imported tables get the same older set of columns.
        for (String cards : new String[]{"personal", "imported"})
            db.execSQL("CREATE TABLE " + cards + " (_ID LONG NOT NULL PRIMARY KEY, name VARCHAR, last_name VARCHAR,"
                    + " social VARCHAR, avatar VARCHAR, location VARCHAR, work VARCHAR, url VARCHAR, comment VARCHAR,"
                    + " group_type INTEGER)");
        db.execSQL("CREATE TABLE category (_ID LONG NOT NULL PRIMARY KEY, title VARCHAR, pos INTEGER)");
        // One below the current version, so the next open through the helper runs its upgrade from
        // that version.
        db.setVersion(DBHelper.DATABASE_VERSION - 1);
        // Closed so the helper can open the file itself.
        db.close();
    }

    private MainActivity startApp() throws Exception {
        // Records the tutorial as seen, so the start goes straight to My Cards without the
        // tutorial dialog.
        PrefTokenUtils.saveTutorial();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A last-sync time above zero shows that the start's sync with the server has been
        // recorded; the extra idle lets the screens settle.
        waitFor(() -> PrefUsersProfiles.getLastSyncTime() > 0);
        TestSupport.idle(1500);
        return controller.get();
    }

    /**
     * A new install on the same device: the app's data is gone, the Google account stays.
     */
    private void newInstall() throws Exception {
        // The activity goes first, then both database helpers are closed and the singletons reset,
        // and only then is the file deleted, so the next start does not reuse an instance or
        // connection from before.
        controller.pause().stop().destroy();
        controller = null;
        Context context = RuntimeEnvironment.getApplication();
        DBHelper.getInstance(context).close();
        ralvitor.core.db.DBHelper.getInstance().close();
        TestSupport.resetSingletons();
        context.deleteDatabase(DBHelper.DATABASE_NAME);
        // Both named preference files and the default preferences are cleared; the account in the
        // AccountManager is not touched.
        for (String name : new String[]{"ConnectorCardsPrefs", "ConnectorTokensPrefs"})
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
    }

    private Profile makeCard(MainActivity activity, String name, String contact) throws Exception {
        saveCard(openCardForm(activity), name, contact);
        // The saved card is found by first name. With two cards of the same name the first in the
        // list is returned, and no match fails the test.
        for (Profile profile : PersonalManager.getInstance().getList())
            if (name.equals(profile.getFirstName()))
                return profile;
        throw new AssertionError("card not saved: " + name);
    }

    /**
     * Picks a picture from the gallery for the new card's avatar, crops it and saves the card;
     * returns the cropped picture.
     */
    private byte[] makeCardWithAvatar(MainActivity activity, String name, String contact) throws Exception {
        View form = openCardForm(activity);
        // A 40 by 30 JPEG in the cache directory plays the picture chosen in the gallery.
        File picture = new File(activity.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        form.findViewById(R.id.cardUserAvatar).performClick();
        TestSupport.idle(500);
        ((DialogFragment) current(activity).getChildFragmentManager().findFragmentByTag("avatar")).getView()
                .findViewById(R.id.gallery_dialog_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The first intent started for a result is the gallery request. Answering it with the
        // file's URI makes the app start the cropper, whose intent is taken next.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // CropImage really runs on that intent, and its result code and data are handed back to
        // MainActivity as if the cropper had returned.
        ShadowActivity cropper = shadowOf(Robolectric.buildActivity(CropImage.class, crop).setup().get());
        shadow.receiveResult(crop, cropper.getResultCode(), cropper.getResultIntent());
        saveCard(form, name, contact);
        // The cropper's saved file is what the test later compares against the cache and the
        // server.
        return read(new File(cropper.getResultIntent().getStringExtra(CropImage.IMAGE_PATH)));
    }

    private View openCardForm(MainActivity activity) {
        // The card-type chooser is tagged "add_group"; the menu item is clicked only if the
        // chooser is not already open.
        if (dialog(activity, "add_group") == null) {
            shadowOf(activity).clickMenuItem(R.id.add_card);
            TestSupport.idle(500);
        }
        ListView types = (ListView) dialog(activity, "add_group").getView().findViewById(R.id.cardsList);
        // Picks the last entry of the type list; with five entries that is position 4.
        types.performItemClick(null, types.getCount() - 1, types.getCount() - 1);
        TestSupport.idle(500);
        assertTrue(current(activity) instanceof AddCardFragment);
        return current(activity).getView();
    }

    private static void saveCard(View form, String name, String contact) {
        ((EditText) form.findViewById(R.id.custom_first_name)).setText(name);
        ((EditText) form.findViewById(R.id.custom_contact)).setText(contact);
        form.findViewById(R.id.saveProfile).performClick();
        TestSupport.idle(500);
    }

    /**
     * Runs the avatar upload that the app started, as the device would.
     */
    private static void runStartedUpload() {
        Intent started;
        // Services started before the upload are skipped; the loop stops at the first
        // UploadAvatarService intent.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UploadAvatarService.class.getName().equals(started.getComponent().getClassName()));
        // The intent is handled on the test thread, so the upload attempt has finished when this
        // returns.
        Robolectric.buildIntentService(UploadAvatarService.class, started).create().handleIntent();
        TestSupport.idle(100);
    }

    private static byte[] read(File file) throws Exception {
        return read(new FileInputStream(file));
    }

    private static byte[] read(InputStream in) throws Exception {
        // Copies in chunks of up to 4096 bytes until read returns -1; a 10000-byte stream takes
        // reads of 4096, 4096 and 1808.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1)
            out.write(buffer, 0, count);
        // Closes the stream it was given, which covers both the HTTP stream and the
        // FileInputStream opened by read(File).
        in.close();
        return out.toByteArray();
    }

    private void deleteCard(MainActivity activity, Profile card) throws Exception {
        MyCardsFragment screen = (MyCardsFragment) current(activity);
        ListView list = (ListView) screen.getView().findViewById(R.id.cardsList);
        // Only rows currently laid out are searched, so the card has to be on screen; a row
        // matches by the key of the Profile in its tag.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (card.getKey().equals(((Profile) row.getTag()).getKey()))
                row.findViewById(R.id.delete_card_button).performClick();
        }
        TestSupport.idle(500);
        // The confirmation is a child dialog of the cards screen tagged "show_error", and its yes
        // button carries out the deletion.
        DialogFragment confirm = (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("show_error");
        confirm.getView().findViewById(R.id.dialog_yes).performClick();
        TestSupport.idle(500);
    }

    private static DialogFragment dialog(MainActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        TestSupport.waitFor(condition);
    }
}
