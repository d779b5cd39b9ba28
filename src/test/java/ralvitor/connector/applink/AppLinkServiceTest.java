/*
 * Runs MainActivity and AppLinkService together under Robolectric. The service's SDL proxy takes
 * fed car events, such as HMI levels, commands, button presses, choices, driver distraction and
 * responses, and records every request the service sends, such as show, speak, alert and
 * addCommand, so the tests assert on those requests. A local server holds VK users and messages,
 * so the app's polls, read marks and sent replies can be checked on it. Polls are counted through
 * a receiver on the UPDATE_MESSAGES local broadcast. Because network answers come back on other
 * threads, waitFor runs the main looper until a poll or an expected screen has arrived. Most tests
 * add messages first and then start the app and car, since the first HMI FULL triggers the poll
 * that loads them.
 */
package ralvitor.connector.applink;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.smartdevicelink.proxy.SdlProxyALM;
import com.smartdevicelink.proxy.rpc.Choice;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.PerformInteraction;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.DriverDistractionState;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.Result;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.db.BlackListManager;
import ralvitor.connector.fragment.ConnectorPreferenceFragment;
import ralvitor.connector.helper.MessagingHelper;
import ralvitor.connector.model.MenuActions;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.social.SocialHelper;
import ralvitor.connector.utils.PrefTokenUtils;
import standin.StandInServer;
import standin.VkStandIn;

/**
 * The app runs, its car service talks to the stand-in head unit, and the VK stand-in holds the
 * messages the car reads and receives the replies.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinkServiceTest {

    /**
     * Started fresh in each setUp and stopped in tearDown. Its VK part is kept in vk.
     */
    private StandInServer server;
    private VkStandIn vk;
    private MainActivity activity;
    private ServiceController<AppLinkService> controller;
    /**
     * The service's proxy, used both to feed car events in and to read back the requests the
     * service sent.
     */
    private SdlProxyALM car;
    /**
     * Counts UPDATE_MESSAGES broadcasts. Callers compare it with a saved value to know a new poll
     * has finished.
     */
    private int polls;

    @Before
    public void setUp() throws Exception {
        // The server starts first, because the token below is issued by it and the app must
        // already point at it before any activity starts.
        server = TestSupport.startServer();
        vk = server.getVk();
        PrefTokenUtils.saveTutorial();
        // Stores a token the VK server issued, so the app's VK calls are accepted by it.
        PrefTokenUtils.setVKToken(vk.issueToken());
    }

    @After
    public void tearDown() throws Exception {
        // controller stays null if startCar never ran.
        if (controller != null)
            controller.destroy();
        // Requests stop before the server does, and singletons are cleared last, once nothing can
        // call into them any more.
        TestSupport.stopRequests();
        TestSupport.stopServer(server);
        TestSupport.resetSingletons();
    }

    /**
     * Adds the sender with last name Popov, then one unread incoming message, and returns the
     * message id for later vk.isRead checks. For example, message(2, "Boris", ...) makes the car
     * show "VK Boris Popov".
     */
    private long message(long userId, String firstName, String text) {
        vk.addUser(userId, firstName, "Popov", "id" + userId, null, null);
        return vk.addIncomingMessage(userId, text);
    }

    private void startApp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle(1500);
        // Registered after the startup idle, so only broadcasts from then on are counted.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                polls++;
            }
        }, new IntentFilter("UPDATE_MESSAGES"));
    }

    /**
     * Starts the car service and plays the first HMI FULL; the lock screen starts a VK poll. Waits
     * for it and for the unread screen, then ends the intro speech, after which the screen is
     * drawn again.
     */
    private void startCar(int dialogs) throws Exception {
        // Saves the counter so the wait below ends only on a poll after this HMI FULL, not on an
        // earlier one.
        final int before = polls;
        // startCommand(0, 1) passes no flags and start id 1.
        controller = Robolectric.buildService(AppLinkService.class).create().startCommand(0, 1);
        car = controller.get().getProxy();
        // The first HMI FULL starts the poll that the wait below depends on.
        car.feedHmiStatus(HMILevel.HMI_FULL);
        TestSupport.waitFor(() -> polls > before);
        waitForScreen(dialogs);
        // The intro speech is the latest speak request. Answering it with SUCCESS lets the service
        // draw its screen again, and the idle runs that.
        car.feedResponse(lastCorrelationId("speak"), Result.SUCCESS);
        TestSupport.idle(1000);
    }

    private void drive(int dialogs) throws Exception {
        startApp();
        startCar(dialogs);
    }

    private void waitForScreen(final int dialogs) throws Exception {
        // Picks the expected first line by count: 0 gives the no-messages text, 1 the singular
        // text, and any other count the plural format. For example, 3 fills MC_FORD_UMS with 3.
        final String first = dialogs == 0 ? str(R.string.MC_FORD_YOU_HAVE_NO) : dialogs == 1
                ? str(R.string.MC_FORD_UM) : activity.getString(R.string.MC_FORD_UMS, dialogs);
        // Both the shown text and the number of VK profiles must match, so a screen drawn before
        // the dialogs load does not end the wait.
        TestSupport.waitFor(() -> first.equals(car.getLastRequest("show").get("mainText1"))
                && MessagingHelper.getInstance().getProfiles(SocialType.VKONTAKTE).size() == dialogs);
    }

    private String str(int id) {
        return activity.getString(id);
    }

    private Object last(String request, String arg) {
        return car.getLastRequest(request).get(arg);
    }

    private int lastCorrelationId(String request) {
        return car.getLastRequest(request).getCorrelationID();
    }

    /**
     * Collects one argument from every request of that name, in the order sent, such as the
     * commandID of each addCommand.
     */
    private List<Object> all(String request, String arg) {
        List<Object> values = new ArrayList<>();
        for (SdlProxyALM.Request r : car.getRequests(request))
            values.add(r.get(arg));
        return values;
    }

    /**
     * The full name and the readable VK label are filled into MC_FORD_INCOMING_TTS. The message
     * text follows the heading directly when spoken.
     */
    private String heading(String name) {
        return String.format(str(R.string.MC_FORD_INCOMING_TTS), name + " Popov", str(R.string.readable_vk));
    }

    @Test
    public void firstFullRegistersCommandsShowsUnreadAndLocksTheApp() throws Exception {
        message(1, "Ann", "Hi");
        message(2, "Boris", "Hello");
        startApp();
        // The dialogs are in before the car comes, as after a pull to refresh on the cards screen.
        SocialHelper.get().recheckMessages();
        // Waits for the poll that recheckMessages started, so the dialogs are loaded before the
        // car connects.
        TestSupport.waitFor(() -> polls > 0);
        startCar(2);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.lock_screen).getVisibility());
        // The three hardware buttons the service subscribes to, in this order.
        assertEquals(Arrays.asList(ButtonName.OK, ButtonName.SEEKLEFT, ButtonName.SEEKRIGHT),
                all("subscribeButton", "buttonName"));
        // The first show carries the MC_FORD_WT text, before the dialogs are drawn.
        assertEquals(str(R.string.MC_FORD_WT), car.getRequests("show").get(0).get("mainText1"));
        // With dialogs present, all six commands are added, recheck first.
        assertEquals(Arrays.<Object>asList(AppLinkService.BUTTON_RECHECK, AppLinkService.BUTTON_READ_LAST,
                AppLinkService.BUTTON_SKIP_LAST, AppLinkService.BUTTON_READ_ALL, AppLinkService.BUTTON_NEXT,
                AppLinkService.BUTTON_PREV), all("addCommand", "commandID"));
        // Boris, added after Ann, is shown first at 1/2.
        assertEquals("VK Boris Popov", last("show", "mainText2"));
        assertEquals("1/2", last("show", "mediaTrack"));

        // Leaving HMI FULL hides the lock screen again.
        car.feedHmiStatus(HMILevel.HMI_NONE);
        assertEquals(View.GONE, activity.findViewById(R.id.lock_screen).getVisibility());
    }

    @Test
    public void recheckPollsAndNewDialogsReachTheCarWithTheirCommands() throws Exception {
        drive(0);
        // With no dialogs, only recheck is registered.
        assertEquals(Arrays.<Object>asList(AppLinkService.BUTTON_RECHECK), all("addCommand", "commandID"));

        message(1, "Ann", "Hi");
        message(2, "Boris", "Hello");
        // The messages were added after the car started, so only this recheck can bring them in.
        car.feedCommand(AppLinkService.BUTTON_RECHECK);
        // The checking alert appears at once, before the poll returns.
        assertEquals(str(R.string.MC_FORD_CHECKING), last("alert", "alertText1"));
        waitForScreen(2);
        // The other five commands are added once dialogs exist, and recheck is not added a second
        // time.
        assertEquals(Arrays.<Object>asList(AppLinkService.BUTTON_RECHECK, AppLinkService.BUTTON_READ_LAST,
                AppLinkService.BUTTON_SKIP_LAST, AppLinkService.BUTTON_READ_ALL, AppLinkService.BUTTON_NEXT,
                AppLinkService.BUTTON_PREV), all("addCommand", "commandID"));
    }

    @Test
    public void nextPrevReadWithDistractionAndAutoreadThenSkip() throws Exception {
        // Auto-read is switched on before the app starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ConnectorPreferenceFragment.PREF_AUTOREAD_KEY, true).commit();
        message(1, "Ann", "Hi");
        long boris = message(2, "Boris", "See you at 5");
        message(3, "Cyril", "Ok");
        drive(3);

        // Prev from the first of three wraps to 3/3. Seek right from 3/3 wraps to 1/3. Next then
        // moves to 2/3, which is Boris.
        car.feedCommand(AppLinkService.BUTTON_PREV);
        assertEquals("3/3", last("show", "mediaTrack"));
        car.feedButtonPress(ButtonName.SEEKRIGHT);
        assertEquals("1/3", last("show", "mediaTrack"));
        car.feedCommand(AppLinkService.BUTTON_NEXT);
        assertEquals("2/3", last("show", "mediaTrack"));
        assertEquals("VK Boris Popov", last("show", "mainText2"));

        // With distraction on, the scrollable message carries only the heading, while the speech
        // carries the heading plus the text.
        car.feedDriverDistraction(DriverDistractionState.DD_ON);
        car.feedCommand(AppLinkService.BUTTON_READ_LAST);
        assertEquals(heading("Boris"), last("scrollablemessage", "scrollableMessageBody"));
        assertEquals(heading("Boris") + "See you at 5", last("speak", "ttsText"));
        // Once distraction is off, OK puts the full text on screen.
        car.feedDriverDistraction(DriverDistractionState.DD_OFF);
        car.feedButtonPress(ButtonName.OK);
        assertEquals(heading("Boris") + "See you at 5", last("scrollablemessage", "scrollableMessageBody"));

        // Skip marks Boris's message read on the server and drops his dialog. Three dialogs become
        // two, and Cyril now leads at 1/2.
        car.feedCommand(AppLinkService.BUTTON_SKIP_LAST);
        TestSupport.waitFor(() -> vk.isRead(boris));
        waitForScreen(2);
        assertEquals("VK Cyril Popov", last("show", "mainText2"));
        assertEquals("1/2", last("show", "mediaTrack"));
    }

    @Test
    public void aNewSendersNameShowsOnceVkHasAnsweredWithTheProfile() throws Exception {
        // Ann's message and profile exist only after the car has started, so her name can come
        // only from the recheck.
        drive(0);
        message(1, "Ann", "Hi");
        car.feedCommand(AppLinkService.BUTTON_RECHECK);
        waitForScreen(1);
        assertEquals("VK Ann Popov", last("show", "mainText2"));
    }

    @Test
    public void skipOnTheLastDialogShowsTheCounterInRange() throws Exception {
        message(1, "Ann", "Hi");
        message(2, "Boris", "Hello");
        message(3, "Cyril", "Ok");
        drive(3);

        // Prev lands on 3/3. Skipping that dialog leaves two, and the counter comes back into
        // range at 1/2 with Cyril.
        car.feedCommand(AppLinkService.BUTTON_PREV);
        car.feedCommand(AppLinkService.BUTTON_SKIP_LAST);
        assertEquals("VK Cyril Popov", last("show", "mainText2"));
        assertEquals("1/2", last("show", "mediaTrack"));
    }

    @Test
    public void aDialogSkippedAfterARecheckDoesNotComeBack() throws Exception {
        message(1, "Ann", "Hi");
        // One dialog is known before the car starts. Boris arrives through the recheck.
        drive(1);
        message(2, "Boris", "Hello");
        car.feedCommand(AppLinkService.BUTTON_RECHECK);
        waitForScreen(2);
        // Answers the checking alert before the skip is sent.
        car.feedResponse(lastCorrelationId("alert"), Result.SUCCESS);

        // Skipping Boris leaves one dialog, with the singular text and Ann, so the recheck did not
        // bring Boris back.
        car.feedCommand(AppLinkService.BUTTON_SKIP_LAST);
        assertEquals(str(R.string.MC_FORD_UM), last("show", "mainText1"));
        assertEquals("VK Ann Popov", last("show", "mainText2"));
    }

    @Test
    public void allListsDialogsOpensTheChosenOneAndBlocksItsSender() throws Exception {
        long ann = message(1, "Ann", "Hi");
        message(2, "Boris", "Hello");
        drive(2);

        // Read-all sends a new choice set. Index 1 is used because an earlier
        // CreateInteractionChoiceSet was already sent.
        car.feedCommand(AppLinkService.BUTTON_READ_ALL);
        CreateInteractionChoiceSet set = car.getRpcRequests(CreateInteractionChoiceSet.class).get(1);
        List<String> names = new ArrayList<>();
        for (Choice choice : set.getChoiceSet())
            names.add(choice.getMenuName());
        // Choices follow the screen's order, Boris first.
        assertEquals(Arrays.asList("Boris Popov", "Ann Popov"), names);
        // The list interaction is sent only after the car confirms the set.
        car.feedResponse(set.getCorrelationID(), Result.SUCCESS);
        PerformInteraction list = car.getRpcRequests(PerformInteraction.class).get(0);
        assertEquals(set.getInteractionChoiceSetID(), list.getInteractionChoiceSetIDList().get(0));
        // Choice 1 is Ann, so her message opens.
        car.feedChoice(list.getCorrelationID(), set.getChoiceSet().get(1).getChoiceID());
        assertEquals(heading("Ann") + "Hi", last("scrollablemessage", "scrollableMessageBody"));

        // Block puts Ann on the black list and marks her message read. Boris stays and leads the
        // screen.
        car.feedButtonPress(AppLinkService.BUTTON_ALERT_BLOCK);
        assertEquals("Ann Popov", BlackListManager.getInstance().getList().get(0).getTitle());
        TestSupport.waitFor(() -> vk.isRead(ann));
        waitForScreen(1);
        assertEquals("VK Boris Popov", last("show", "mainText2"));
    }

    @Test
    public void skipOnADialogOpenedFromTheListSkipsThatDialog() throws Exception {
        long ann = message(1, "Ann", "Hi");
        message(2, "Boris", "Hello");
        drive(2);

        car.feedCommand(AppLinkService.BUTTON_READ_ALL);
        CreateInteractionChoiceSet set = car.getRpcRequests(CreateInteractionChoiceSet.class).get(1);
        car.feedResponse(set.getCorrelationID(), Result.SUCCESS);
        // Ann is picked from the list, so skip must drop her dialog rather than the one the screen
        // led with. Boris stays shown.
        car.feedChoice(lastCorrelationId("PerformInteraction"), set.getChoiceSet().get(1).getChoiceID());
        car.feedButtonPress(AppLinkService.BUTTON_ALERT_SKIP);
        assertEquals("VK Boris Popov", last("show", "mainText2"));
        TestSupport.waitFor(() -> vk.isRead(ann));
    }

    @Test
    public void replyWithQuickAnswerThenWithTheCarsLocation() throws Exception {
        message(1, "Ann", "Hi");
        message(2, "Boris", "Hello");
        drive(2);

        car.feedCommand(AppLinkService.BUTTON_READ_LAST);
        car.feedButtonPress(AppLinkService.BUTTON_ALERT_ANSWER);
        assertEquals(Arrays.asList(AppLinkService.CHOICE_SET),
                car.getRpcRequests(PerformInteraction.class).get(0).getInteractionChoiceSetIDList());
        // The first quick answer sends def_msg1 to the dialog that read-last opened.
        car.feedChoice(lastCorrelationId("PerformInteraction"), AppLinkService.BUTTON_ANSWER_ONE);
        assertEquals(str(R.string.MC_FORD_SENDING), last("alert", "alertText1"));
        TestSupport.waitFor(() -> vk.getSent().size() == 1);
        // The target is Boris's VK user id, 2.
        assertEquals("user_id=2", vk.getSent().get(0).getTarget());
        assertEquals(str(R.string.def_msg1), vk.getSent().get(0).getText());
        TestSupport.waitFor(() -> str(R.string.social_msg_send_success).equals(last("alert", "alertText1")));

        // The result alert closes; the next dialog opens by itself.
        car.feedResponse(lastCorrelationId("alert"), Result.SUCCESS);
        // Gives the closed alert time to open the next dialog, Ann.
        TestSupport.idle(1500);
        assertEquals(heading("Ann") + "Hi", last("scrollablemessage", "scrollableMessageBody"));
        car.feedButtonPress(AppLinkService.BUTTON_ALERT_ANSWER);
        // The fifth answer asks the car for GPS before sending.
        car.feedChoice(lastCorrelationId("PerformInteraction"), AppLinkService.BUTTON_ANSWER_FIVE);
        assertEquals(true, last("getvehicledata", "gps"));
        // 55.75 and 37.61 go into a maps link at zoom 12, and the speed 47.6 appears rounded as 48
        // km/h.
        car.feedVehicleData(lastCorrelationId("getvehicledata"), 55.75, 37.61, 47.6);
        TestSupport.waitFor(() -> vk.getSent().size() == 2);
        assertEquals("user_id=1", vk.getSent().get(1).getTarget());
        assertEquals(String.format(str(R.string.def_msg5sendCar), " ",
                "https://www.google.com/maps?z=12&t=m&q=loc:55.75+37.61") + ", speed 48 km/h",
                vk.getSent().get(1).getText());
    }

    @Test
    public void languageChangeInSettingsUpdatesTheCarsCommands() throws Exception {
        drive(0);
        activity.showScreen(MenuActions.SETTINGS);
        TestSupport.idle(500);
        ListView rows = (ListView) activity.findViewById(android.R.id.list);
        ListPreference language = null;
        // Rows are matched by key rather than title, since titles change with the language.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object row = rows.getAdapter().getItem(i);
            if (row instanceof ListPreference && ConnectorPreferenceFragment.PREF_LANG_KEY.equals(((ListPreference) row).getKey())) {
                language = (ListPreference) row;
                rows.performItemClick(null, i, i);
            }
        }
        // Item 1 of the language list is the one read back below as "ru".
        shadowOf((AlertDialog) language.getDialog()).clickOnItem(1);
        // The dialog posts its own dismissal, which Robolectric does not run here.
        language.getDialog().dismiss();
        TestSupport.idle(500);

        assertEquals("ru", ConnectorPreferenceFragment.getLang(activity));
        // Recheck is deleted and added again so its menu text follows the new language.
        assertEquals(AppLinkService.BUTTON_RECHECK, last("deleteCommand", "commandID"));
        assertEquals(Arrays.<Object>asList(AppLinkService.BUTTON_RECHECK, AppLinkService.BUTTON_RECHECK),
                all("addCommand", "commandID"));
        // The re-added command's menu text now comes from the Russian resources.
        assertEquals("Проверить", last("addCommand", "menuText"));
    }
}
