/*
 * Starts MainActivity under Robolectric against the test server and checks what the first and
 * later starts show and where the drawer entries lead. Each test builds its own activity and gives
 * the asynchronous start time with TestSupport.idle or TestSupport.waitFor. tearDown stops
 * requests and the server and resets the singletons after each test.
 */
package ralvitor.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ralvitor.connector.db.CategoryManager;
import ralvitor.connector.db.DBHelper;
import ralvitor.connector.dialog.tutorial.TutorialDialog;
import ralvitor.connector.fragment.AboutFragment;
import ralvitor.connector.fragment.AcceptedGroupFragment;
import ralvitor.connector.fragment.ConnectorPreferenceFragment;
import ralvitor.connector.fragment.MyCardsFragment;
import ralvitor.connector.utils.PrefTokenUtils;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopRequests();
        TestSupport.stopServer(server);
        TestSupport.resetSingletons();
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void firstStartShowsTutorialOnceThenMyCardsWithDefaultGroups() throws Exception {
        // There is no saveTutorial call here, so this is a first start and the tutorial dialog
        // must appear.
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle(1500);
        TutorialDialog tutorial = (TutorialDialog) activity.getSupportFragmentManager().findFragmentByTag("tutorial");
        assertNotNull(tutorial);

        final int groups = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.default_groups).length;
        // The first start creates one group for each entry of the default_groups array.
        TestSupport.waitFor(() -> CategoryManager.getInstance().getList().size() == groups);

        // Cancelling the tutorial leads to My Cards and records that it was seen, so needTutorial
        // turns false for later starts.
        tutorial.getView().findViewById(R.id.dialog_cancel).performClick();
        TestSupport.idle(500);
        assertTrue(current(activity) instanceof MyCardsFragment);
        assertFalse(PrefTokenUtils.needTutorial());
        assertEquals(activity.getString(R.string.title_my_cards), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void defaultGroupsAreMadeAlsoWhenTheSplashIsLeftFirst() throws Exception {
        // this thread holds the database, so the splash's group check waits until the screen is gone
        SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The transaction is opened before the activity exists and ended only after it is
        // destroyed, so database work begun by the start has to wait until the screen is gone.
        db.beginTransaction();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        db.setTransactionSuccessful();
        db.endTransaction();
        final int groups = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.default_groups).length;
        // The groups still appear once the transaction has ended.
        TestSupport.waitFor(() -> CategoryManager.getInstance().getList().size() == groups);
    }

    @Test
    public void laterStartGoesStraightToMyCards() throws Exception {
        // With the tutorial recorded as seen, no fragment tagged "tutorial" is added.
        PrefTokenUtils.saveTutorial();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle(1500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tutorial"));
        assertTrue(current(activity) instanceof MyCardsFragment);
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        PrefTokenUtils.saveTutorial();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle(1500);
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        // Drawer rows 0 to 3 in order, each paired with the screen it must open; row i is clicked
        // with i as both position and id.
        Class<?>[] screens = {MyCardsFragment.class, AcceptedGroupFragment.class,
                ConnectorPreferenceFragment.class, AboutFragment.class};
        for (int i = 0; i < screens.length; i++) {
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            TestSupport.idle(500);
            assertTrue(screens[i].getSimpleName(), screens[i].isInstance(current(activity)));
        }
        // The loop ends on the About screen, whose version text is checked.
        TextView version = (TextView) current(activity).getView().findViewById(R.id.version);
        assertTrue(version.getText().toString().contains("2.2.3"));
    }
}
