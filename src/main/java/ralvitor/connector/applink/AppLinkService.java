package ralvitor.connector.applink;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.smartdevicelink.exception.SdlException;
import com.smartdevicelink.proxy.TTSChunkFactory;
import com.smartdevicelink.proxy.rpc.AddCommandResponse;
import com.smartdevicelink.proxy.rpc.AlertResponse;
import com.smartdevicelink.proxy.rpc.Choice;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSet;
import com.smartdevicelink.proxy.rpc.CreateInteractionChoiceSetResponse;
import com.smartdevicelink.proxy.rpc.DisplayCapabilities;
import com.smartdevicelink.proxy.rpc.GPSData;
import com.smartdevicelink.proxy.rpc.GetVehicleDataResponse;
import com.smartdevicelink.proxy.rpc.Image;
import com.smartdevicelink.proxy.rpc.OnButtonPress;
import com.smartdevicelink.proxy.rpc.OnCommand;
import com.smartdevicelink.proxy.rpc.OnDriverDistraction;
import com.smartdevicelink.proxy.rpc.PerformInteraction;
import com.smartdevicelink.proxy.rpc.PerformInteractionResponse;
import com.smartdevicelink.proxy.rpc.PutFile;
import com.smartdevicelink.proxy.rpc.PutFileResponse;
import com.smartdevicelink.proxy.rpc.ScrollableMessageResponse;
import com.smartdevicelink.proxy.rpc.SetAppIcon;
import com.smartdevicelink.proxy.rpc.SoftButton;
import com.smartdevicelink.proxy.rpc.SpeakResponse;
import com.smartdevicelink.proxy.rpc.enums.ButtonName;
import com.smartdevicelink.proxy.rpc.enums.DisplayType;
import com.smartdevicelink.proxy.rpc.enums.DriverDistractionState;
import com.smartdevicelink.proxy.rpc.enums.FileType;
import com.smartdevicelink.proxy.rpc.enums.HMILevel;
import com.smartdevicelink.proxy.rpc.enums.ImageType;
import com.smartdevicelink.proxy.rpc.enums.InteractionMode;
import com.smartdevicelink.proxy.rpc.enums.Language;
import com.smartdevicelink.proxy.rpc.enums.LayoutMode;
import com.smartdevicelink.proxy.rpc.enums.Result;
import com.smartdevicelink.proxy.rpc.enums.SystemAction;
import com.smartdevicelink.proxy.rpc.enums.TextAlignment;
import com.smartdevicelink.util.DebugTool;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import ralvitor.connector.R;
import ralvitor.connector.db.BlackListManager;
import ralvitor.connector.fragment.ConnectorPreferenceFragment;
import ralvitor.connector.helper.ISocialHelper;
import ralvitor.connector.helper.ISuccess;
import ralvitor.connector.helper.LocationHelper;
import ralvitor.connector.helper.MessagingHelper;
import ralvitor.connector.model.BlackList;
import ralvitor.connector.model.IDialog;
import ralvitor.connector.model.PrefAnswer;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.social.SocialHelper;
import ralvitor.core.utils.RalvitorLogger;
import ralvitor.core.utils.StringUtils;

public class AppLinkService extends ParentAppLinkService {

    public final static int BUTTON_STUB = -1;
    public final static int BUTTON_STUB2 = -2;
    public final static int BUTTON_READ_ALL = 1001;
    public final static int BUTTON_SKIP_LAST = 1002;
    public final static int BUTTON_READ_LAST = 1003;
    public final static int BUTTON_RECHECK = 1004;
    public static final int BUTTON_NEXT = 1005;
    public static final int BUTTON_PREV = 1006;
    public final static int CHOICE_SET = 1031;
    public final static int BUTTON_ALERT_SKIP = 1010;
    public final static int BUTTON_ALERT_BLOCK = 1011;
    public final static int BUTTON_ALERT_CALL = 1012;
    public final static int BUTTON_ALERT_ANSWER = 1013;
    public final static int BUTTON_ALERT_READ = 1014;
    public final static int BUTTON_ALERT_SHOW = 1015;
    public final static int BUTTON_ALERT_CLOSE = 1016;
    public final static int BUTTON_MESSAGE_CLOSE = 1017;
    public final static int BUTTON_ANSWER_ONE = 1021;
    public final static int BUTTON_ANSWER_TWO = 1022;
    public final static int BUTTON_ANSWER_THREE = 1023;
    public final static int BUTTON_ANSWER_FOUR = 1024;
    public final static int BUTTON_ANSWER_FIVE = 1025;
    public final static int LIMIT_SHOW_MESSAGES = 8;
    private static AppLinkService instance = null;
    private final static Pattern urlPattern = Pattern.compile("(?:^|[\\W])((ht|f)tp(s?):\\/\\/|www\\.)"
            + "(([\\w\\-]+\\.){1,}?([\\w\\-.~]+\\/?)*"
            + "[\\p{Alnum}.,%_=?&#\\-+()\\[\\]\\*$~@!:/{};']*)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
    private final Object mLock = new Object();
    private Language hmiDisplayLanguage;
    private DisplayType mDisplayType;
    private boolean isGraphicSupported;
    private int mAppIconCorrID;
    private boolean mNotDisturb = false;
    private boolean needUpdate;
    private boolean pendingAnswer;
    private List<IDialog> dialogList;
    private String checkCmd;
    private String readCmd;
    private String allCmd;
    private Collection<String> allCmdSyns;
    private Collection<String> nextCmdSyns;
    private Collection<String> prevCmdSyns;
    private Collection<String> checkCmdSyns;
    private Collection<String> readCmdSyns;
    private Collection<String> skipCmdSyns;
    private String mLink;
    private String skipCmd;
    private String nextCmd;
    private String prevCmd;
    /**
     * Incremented before each use, so the first dialog list set is 10401. It stays clear of
     * CHOICE_SET.
     */
    public int dialogSetId = 10400;
    /**
     * Choice ids for dialogs start above all the fixed button and choice ids, so processAnswer can
     * tell them apart.
     */
    public int dialogsId = 20400;
    private boolean forceShow = true;
    private HashMap<Integer, IDialog> mAllDialogs = new HashMap<>();
    boolean started = false;
    private Runnable mTestRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("TEST_TDK", "onHMIBackground performed");
            sendTestAlert();
        }
    };
    private Runnable mShowUnreadRunnable = new Runnable() {
        @Override
        public void run() {
            // pendingAnswer is checked when the runnable runs, not when it is posted.
            if (!pendingAnswer) {
                Log.e("TEST_EMPTY_SHOW", "runnable");
                showUnreadMessages();
            }
        }
    };
    private int correlationIDdialogRegister;
    private IDialog mSelectedDialog;
    private int mCurrentPosition = 0;
    private boolean wasButtonClicked;
    private boolean wasRereadClicked;
    private boolean autoreadEnabled;
    /**
     * Which group of commands is currently registered, as tracked by processCommands.
     */
    private enum ShowTypes {
        NONE, WELCOME, EMPTY, SINGLE, SEVERAL
    }
    private ShowTypes mCurrentShowType = ShowTypes.NONE;

    public static AppLinkService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The static instance is cleared again in onDestroy.
        instance = this;

        autoreadEnabled = ConnectorPreferenceFragment.isAutoreadEnabled(this);
        updateStrings();
    }

    /**
     * Reads the localized command names. Some synonyms are fixed English words whatever the
     * locale.
     */
    public void updateStrings() {
        mLink = getString(R.string.MC_FORD_LINK);

        readCmd = getString(R.string.MC_FORD_COMMAND_LAST);
        skipCmd = getString(R.string.MC_FORD_COMMAND_SKIP);
        checkCmd = getString(R.string.MC_FORD_COMMAND_CHECK);
        allCmd = getString(R.string.MC_FORD_COMMAND_ALL);
        nextCmd = getString(R.string.MC_FORD_COMMAND_NEXT);
        prevCmd = getString(R.string.MC_FORD_COMMAND_PREV);

        readCmdSyns = new ArrayList<>();
        readCmdSyns.add(getString(R.string.MC_FORD_SHOW));
        readCmdSyns.add(getString(R.string.MC_FORD_SHOW_LABEL));
        readCmdSyns.add(getString(R.string.MC_FORD_SPEAK));
        readCmdSyns.add("Show");

        skipCmdSyns = new ArrayList<>();
        skipCmdSyns.add(getString(R.string.MC_FORD_SKIP));

        checkCmdSyns = new ArrayList<>();
        checkCmdSyns.add(getString(R.string.MC_FORD_CHECK));
        checkCmdSyns.add("Recheck");
        checkCmdSyns.add("Update");
        checkCmdSyns.add("Get new");

        allCmdSyns = new ArrayList<>();
        allCmdSyns.add(getString(R.string.MC_FORD_ALL));
        allCmdSyns.add("Dialogs");


        nextCmdSyns = new ArrayList<>();
        nextCmdSyns.add("Next");

        prevCmdSyns = new ArrayList<>();
        prevCmdSyns.add("Previous");
    }

    /**
     * Deletes and re-adds the recheck command and the commands of the current screen type, so new
     * strings from updateStrings take effect. Call updateStrings first.
     */
    public void updateCommands() {
        try {
            if (proxy != null) {
                proxy.deleteCommand(BUTTON_RECHECK, autoIncCorrId++);
                addCommand(BUTTON_RECHECK, 0, checkCmd, checkCmdSyns);
                switch (mCurrentShowType) {
                    case SINGLE:
                        proxy.deleteCommand(BUTTON_READ_LAST, autoIncCorrId++);
                        proxy.deleteCommand(BUTTON_SKIP_LAST, autoIncCorrId++);
                        addCommand(BUTTON_READ_LAST, 1, readCmd, readCmdSyns);
                        addCommand(BUTTON_SKIP_LAST, 2, skipCmd, skipCmdSyns);
                        break;
                    case SEVERAL:
                        proxy.deleteCommand(BUTTON_READ_LAST, autoIncCorrId++);
                        proxy.deleteCommand(BUTTON_SKIP_LAST, autoIncCorrId++);
                        proxy.deleteCommand(BUTTON_READ_ALL, autoIncCorrId++);
                        proxy.deleteCommand(BUTTON_NEXT, autoIncCorrId++);
                        proxy.deleteCommand(BUTTON_PREV, autoIncCorrId++);

                        addCommand(BUTTON_READ_LAST, 1, readCmd, readCmdSyns);
                        addCommand(BUTTON_SKIP_LAST, 2, skipCmd, skipCmdSyns);
                        addCommand(BUTTON_READ_ALL, 3, allCmd, allCmdSyns);
                        addCommand(BUTTON_NEXT, 4, nextCmd, nextCmdSyns);
                        addCommand(BUTTON_PREV, 5, prevCmd, prevCmdSyns);

                        proxy.deleteCommand(BUTTON_READ_LAST, autoIncCorrId++);
                        proxy.deleteCommand(BUTTON_SKIP_LAST, autoIncCorrId++);
                        addCommand(BUTTON_READ_LAST, 1, readCmd, readCmdSyns);
                        addCommand(BUTTON_SKIP_LAST, 2, skipCmd, skipCmdSyns);
                        break;
                    default:
                        break;
                }
            }
        } catch (SdlException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        instance = null;
        started = false;
        super.onDestroy();
    }

    @Override
    protected String getAppName() {
        return getString(R.string.app_full_name);
    }

    @Override
    protected String getAppID() {
        return "APP_ID_PLACEHOLDER";
    }

    @Override
    protected Vector<String> getSynonyms() {
        Vector<String> strings = new Vector<>();
        strings.add("Ralvitor");
        strings.add("Meeple");
        strings.add("Connector");
        strings.add("Meeple.Connector");
        return strings;
    }

    @Override
    protected void onFirstRun() {
        try {
            String welcome = getString(R.string.MC_FORD_WT);
            String name = getString(R.string.app_name) + "!!!";
            Log.d("TEST_TDK_START", "onFirstRun ");
            hmiDisplayLanguage = proxy.getHmiDisplayLanguage();
            DisplayCapabilities displayCapabilities = proxy.getDisplayCapabilities();
            mDisplayType = displayCapabilities.getDisplayType();
            // A missing graphics flag is treated as no graphics.
            isGraphicSupported = displayCapabilities.getGraphicSupported() != null ? displayCapabilities.getGraphicSupported() : false;
            addCommand(BUTTON_RECHECK, 0, checkCmd, checkCmdSyns);
            processCommands(ShowTypes.WELCOME);

            // Icons and layout are sent only to graphic displays. The network icon file names must
            // match those in getImage.
            if (isGraphicSupported) {
                loadAppIcon();
                proxy.setdisplaylayout("NON-MEDIA", autoIncCorrId++);
                loadNetworksIcons();
            }

            proxy.show(welcome, name, null, null, null, TextAlignment.CENTERED, autoIncCorrId++);

            // The answers set is created once, with id CHOICE_SET. Its texts come from the
            // preferences at this moment.
            CreateInteractionChoiceSet choiceSet = createAnswersChoiceSet();
            proxy.sendRPCRequest(choiceSet);

            speakIntro();
            // started gates showUnreadMessages and showNewMessagesAlert. It is set only if every
            // first-run request was sent without an exception.
            started = true;
        } catch (SdlException e) {
            DebugTool.logError("Failed to send Show", e);
        }
    }

    private void loadNetworksIcons() {
        uploadImage("vk.png", R.drawable.ic_vk_box);
        uploadImage("tw.png", R.drawable.ic_twitter_box);
        uploadImage("ok.png", R.drawable.ic_ok_box);
        uploadImage("fb.png", R.drawable.ic_fb_box);
        uploadImage("li.png", R.drawable.ic_linked_box);
    }

    private void uploadImage(String sdlFileName, int id) {
        PutFile msg = new PutFile();
        msg.setSdlFileName(sdlFileName);
        msg.setFileType(FileType.GRAPHIC_PNG);
        msg.setCorrelationID(autoIncCorrId++);
        Bitmap photo = BitmapFactory.decodeResource(getResources(), id);
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, bas); //this one can be changed depending what type of image you are compressing
        byte[] data = bas.toByteArray();
        msg.setBulkData(data);
        try {
            proxy.sendRPCRequest(msg);
        } catch (SdlException e) {
            e.printStackTrace();
            Log.e("TEST_TDK", "Exception encountered when trying to send RPC request to SYNC: " + e.toString());
        }
    }

    /**
     * Loads application icon to application.
     */
    private void loadAppIcon() {
        PutFile msg = new PutFile();
        msg.setSdlFileName("AppIcon.png");
        msg.setFileType(FileType.GRAPHIC_PNG);
        // The id is read before the post-increment, so it equals the id set on the request just
        // below.
        mAppIconCorrID = autoIncCorrId;
        msg.setCorrelationID(autoIncCorrId++);
        Bitmap photo = BitmapFactory.decodeResource(getResources(), R.drawable.ico_connector_box);
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, bas); //this one can be changed depending what type of image you are compressing
        byte[] data = bas.toByteArray();
        msg.setBulkData(data);
        try {
            proxy.sendRPCRequest(msg);
        } catch (SdlException e) {
            e.printStackTrace();
            Log.e("TEST_TDK", "Exception encountered when trying to send RPC request to SYNC: " + e.toString());
        }
    }

    @Override
    public void onPutFileResponse(PutFileResponse response) {
        // Only the app icon upload matches this id. The network icon uploads from uploadImage also
        // answer here but carry other ids, so they never trigger SetAppIcon. SetAppIcon names the
        // file, so it can only be sent once the file is stored.
        if (response.getCorrelationID() == mAppIconCorrID && response.getSuccess()) {
            SetAppIcon msg = new SetAppIcon();
            msg.setSdlFileName("AppIcon.png");
            msg.setCorrelationID(autoIncCorrId++);
            try {
                proxy.sendRPCRequest(msg);
            } catch (SdlException e) {
                e.printStackTrace();
                Log.e("TEST_TDK", "Exception encountered when trying to send RPC request to SYNC: " + e.toString());
            }
        }
    }

    private void speakIntro() throws SdlException {
        String welcomeMsg = getString(R.string.MC_FORD_ABOUT);
        proxy.speak(welcomeMsg, autoIncCorrId++);
    }

    @Override
    public void onSpeakResponse(SpeakResponse response) {
        super.onSpeakResponse(response);
        Log.d("TEST_TDK_START", "onSpeakResponse " + response.getResultCode().name() + " " + response.getInfo());
        if (!pendingAnswer) {
            // After any speech, intro or message, the unread screen is drawn one second later
            // unless an answer is pending.
            repostDelayed(mShowUnreadRunnable, 1000);
        }
        if (response.getResultCode() != Result.SUCCESS) {
            sendLog("onSpeakResponse RESULT = " + response.getResultCode() + ", info " + response.getInfo());
        }
    }

    private void addCommand(int commandId, int position, String name, Collection vr) throws SdlException {
        Vector<String> vrCommands = new Vector<>();
        vrCommands.addAll(vr);
        proxy.addCommand(commandId, name, position, vrCommands, autoIncCorrId++);
    }

    @Override
    public void onAddCommandResponse(AddCommandResponse response) {
        super.onAddCommandResponse(response);
        Log.d("TEST_TDK", "onAdd " + response.getResultCode().name() + " " + response.getInfo());
    }


    @Override
    public void onOnCommand(OnCommand notification) {
        super.onOnCommand(notification);
        Log.d("TEST_TDK", "onOnCommand " + notification.getCmdID());
        processButtonClick(notification.getCmdID());
    }

    @Override
    protected void onHmiFull() {
        // Entering HMI FULL draws the unread screen after 200 ms.
        repostDelayed(mShowUnreadRunnable, 200);
    }

    @SuppressWarnings("MissingPermission")
    @Override
    protected void onHMIBackground() {
        Log.d("TEST_TDK", "onHMIBackground");
    }

    @SuppressWarnings("MissingPermission")
    public void sendTestAlert() {
        try {
            Vector<SoftButton> softButtons = new Vector<>();
            softButtons.add(createSoftButton(R.string.MC_FORD_SHOW, BUTTON_ANSWER_ONE));
            softButtons.add(createSoftButton(R.string.MC_FORD_CLOSE, BUTTON_ANSWER_TWO));
            proxy.alert("Background alert", "You have new messages", "", true, 10000, softButtons, autoIncCorrId++);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateInteractionChoiceSetResponse(CreateInteractionChoiceSetResponse response) {
        Log.d("TEST_TDK", response.toString());
        Log.e("TEST_TDK", "ChoiceSetResponse " + response.getResultCode().name());
        // Only the choice set built by getDialogsAsChoiceSet opens the dialog list. The answers
        // set created at first run also answers here but is not followed by an interaction. The
        // interaction refers to dialogSetId, so it can only be sent after the set exists.
        if (response.getResultCode() == Result.SUCCESS && response.getCorrelationID() == correlationIDdialogRegister) {
            PerformInteraction pi = buildDialogsInteraction(InteractionMode.MANUAL_ONLY);
            try {
                // Set before sending so the delayed unread redraw and resetQueue hold off while
                // the list is open. It is cleared again if sending throws.
                pendingAnswer = true;
                proxy.sendRPCRequest(pi);
            } catch (SdlException e1) {
                pendingAnswer = false;
                e1.printStackTrace();
                sendLog(e1.toString());
            }
        }
        if (response.getResultCode() != Result.SUCCESS) {
            RalvitorLogger.logEvent("SMTH WRONG");
            sendLog("onCreateInteractionChoiceSetResponse RESULT = " + response.getResultCode() + ", info " + response.getInfo());
        }
    }

    @Override
    public void onError(String info, Exception e) {
        super.onError(info, e);
        sendLog("onError info " + info + ", exc " + e.toString());
    }


    @Override
    public void onAlertResponse(AlertResponse response) {
        super.onAlertResponse(response);

        // Cleared on every alert response, including the progress alerts from sendAlert.
        pendingAnswer = false;
        Log.d("TEST_TDK", response.toString());
        Log.e("TEST_TDK", "alert " + response.getResultCode().name());
        // ABORTED is not logged as a failure. It leads back to the unread screen.
        if (!response.getSuccess() && response.getResultCode() != Result.ABORTED) {
            Log.e("TEST_TDK", "alert " + response.getInfo());
        }
        if (response.getResultCode() == Result.ABORTED) {
            Log.e("TEST_EMPTY_SHOW", "onAlertResponse");
            showUnreadMessages();
        }
    }

    @Override
    public void onPerformInteractionResponse(PerformInteractionResponse response) {
        Log.d("TEST_TDK", response.toString());
        Log.d("TEST_TDK", response.getResultCode().name());
        if (response.getResultCode() == Result.SUCCESS) {
            processAnswer(response.getChoiceID());
        } else if (response.getResultCode() == Result.ABORTED) {
            Log.e("TEST_EMPTY_SHOW", "onPerformInteractionResponse");
            showUnreadMessages();
        } else {
            sendLog("onPerformInteractionResponse RESULT = " + response.getResultCode() + ", info " + response.getInfo());
        }
        // an aborted or failed interaction carries no choice id
        if (response.getChoiceID() != null && mAllDialogs.containsKey(response.getChoiceID())) {
            try {
                proxy.deleteInteractionChoiceSet(dialogSetId, autoIncCorrId++);
            } catch (SdlException e) {
            }
        }
        // Cleared after every interaction response, whatever the result code.
        pendingAnswer = false;
    }

    @Override
    public void onOnDriverDistraction(OnDriverDistraction notification) {
        // Only DD_ON counts as distraction. The flag hides message bodies and is logged.
        if (notification.getState().equals(DriverDistractionState.DD_ON))
            mNotDisturb = true;
        else
            mNotDisturb = false;
    }

    @Override
    public void onGetVehicleDataResponse(GetVehicleDataResponse response) {
        Log.d("TEST_TDK", "vehicle " + response.getResultCode());
        if (mSelectedDialog == null) {
            pendingAnswer = false;
            RalvitorLogger.logEvent("No selected dialog!!!!");
            showUnreadMessages();
        } else {

            IDialog dialog = mSelectedDialog;
            LocationHelper locationHelper = LocationHelper.getInstance();
            GPSData gps = response.getGps();

            // Car GPS is used when the request succeeded and carried GPS data. Speed is rounded,
            // so 47.6 becomes "48" plus the speed suffix. Otherwise the phone's location is sent,
            // unless phone GPS is off.
            if (response.getSuccess() && gps != null) {
                String speed = "";
                Double sp = gps.getSpeed();
                if (sp != null) {
                    speed = String.valueOf(Math.round(sp)) + getString(R.string.MC_FORD_SPEED);
                }
                RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_GEO_CAR, getLogParams());
                locationHelper.sendGeoBox(dialog, new SendSuccess(this), gps.getLatitudeDegrees(),
                        gps.getLongitudeDegrees(), speed);
            } else if (!locationHelper.hasGPSEnabled()) {
                RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_GEO_NO_GPS, getLogParams());
                sendAlert(R.string.LOC_NOT_DETECTED);

                // Returns before removeSelectedDialog, so the dialog stays selected.
                return;
            } else {
                RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_GEO_PHONE, getLogParams());
                locationHelper.sendLocation(dialog, new SendSuccess(this), true);
            }
            removeSelectedDialog();
        }
    }


    @Override
    public void onScrollableMessageResponse(ScrollableMessageResponse response) {
        Log.d("TEST_TDK", response.toString());
        Log.e("TEST_TDK", "onScrollableMessageResponse " + response.getResultCode().name());
        // An aborted message returns to the unread screen.
        if (response.getResultCode() == Result.ABORTED) {
            pendingAnswer = false;
            Log.e("TEST_EMPTY_SHOW", "onScrollableMessageResponse");
            showUnreadMessages();
        }
        // A reread re-sends the message. The response of the message it replaced only clears the
        // flags.
        if (wasRereadClicked) {
            wasButtonClicked = false;
            wasRereadClicked = false;
        } else {
            // SUCCESS with no soft button pressed counts as the message being seen: it is marked
            // read, removed, and the next one is shown.
            if (!wasButtonClicked && response.getResultCode() == Result.SUCCESS) {
                RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_SKIP, getLogParams());
                SocialHelper.get().markDialogAsRead(mSelectedDialog);
                removeSelectedDialog();
                showUnreadMessages();
            }
            wasButtonClicked = false;
            wasRereadClicked = false;
        }
    }

    @Override
    public void onOnButtonPress(OnButtonPress notification) {
        processButtonClick(notification);
    }

    public boolean isConnected() {
        return getCurrentStatus() != null
                && getCurrentStatus() != HMILevel.HMI_NONE;
    }

    public void showUnreadMessages() {
        if (started) {
            try {
                // needUpdate is set by resetQueue while an answer is pending. The next call reloads
                // the list from MessagingHelper once and clears it.
                if (needUpdate) {
                    dialogList = MessagingHelper.getInstance().getDialogs();
                    needUpdate = false;
                }
                HMILevel currentStatus = getCurrentStatus();

                // Nothing is drawn while the HMI level is unknown or NONE.
                if (currentStatus == null || currentStatus == HMILevel.HMI_NONE) {
                    return;
                }
                if (dialogList == null) {
                    dialogList = MessagingHelper.getInstance().getDialogs();
                }
                if (dialogList == null) {
                    return;
                }
                int size = dialogList.size();
                // When the app is LIMITED or BACKGROUND and there are messages, an alert that can
                // steal focus is shown instead of redrawing the screen. forceShow starts true, so
                // the first call always draws the screen. It is cleared on every draw, and
                // BUTTON_ALERT_SHOW sets it again.
                if (!forceShow && (currentStatus == HMILevel.HMI_LIMITED || currentStatus == HMILevel.HMI_BACKGROUND) && size > 0) {
                    showNewMessagesAlert();
                } else {
                    forceShow = false;
                    if (isGraphicSupported) {
                        this.proxy.setdisplaylayout("NON-MEDIA", autoIncCorrId++);
                    }
                    Vector<SoftButton> softButtons = new Vector<>();
                    String firstMsg = getString(R.string.MC_FORD_UM);
                    String counter = "";
                    if (size == 0) {
                        softButtons.add(createSoftButton(R.string.MC_FORD_CHECK_LABEL, BUTTON_RECHECK));
                        Log.e("TEST_EMPTY_SHOW", "show no Message");
                        processCommands(ShowTypes.EMPTY);
                        proxy.show(getString(R.string.MC_FORD_YOU_HAVE_NO), getString(R.string.MC_FORD_UNREAD_MSGS),
                                null, null, null, null, null, null,
                                softButtons, null, TextAlignment.CENTERED, autoIncCorrId++);
                    } else {
                        IDialog dialog = dialogList.get(0);
                        // A position left out of range after removals falls back to the first
                        // dialog. For example, position 3 with 3 dialogs resets to 0.
                        if (mCurrentPosition > 0 && mCurrentPosition < dialogList.size()) {
                            dialog = dialogList.get(mCurrentPosition);
                        } else {
                            mCurrentPosition = 0;
                        }
                        if (size > 0) {
                            softButtons.add(createSoftButton(R.string.MC_FORD_SPEAK, BUTTON_READ_LAST));

                            firstMsg = getString(R.string.MC_FORD_UM);
                            if (size == 1) {
                                softButtons.add(createSoftButton(R.string.MC_FORD_CLOSE, BUTTON_SKIP_LAST));
                                processCommands(ShowTypes.SINGLE);
                            } else {
                                softButtons.add(createSoftButton(R.string.MC_FORD_SKIP_LABEL, BUTTON_SKIP_LAST));
                                softButtons.add(createSoftButton(R.string.MC_FORD_ALL, BUTTON_READ_ALL));

                                // mCurrentPosition is zero-based. For example, position 2 of 5
                                // dialogs shows "3/5".
                                counter = mCurrentPosition + 1 + "/" + size;
                                firstMsg = String.format(getString(R.string.MC_FORD_UMS), size);
                                processCommands(ShowTypes.SEVERAL);
                            }
                        }
                        Log.e("TEST_EMPTY_SHOW", "show " + size + " Message");
                        String network = getShortName(dialog.getNetwork());
                        String title = dialog.getTitle();
                        proxy.show(firstMsg, network + " " + (title == null ? "" : title), null, null,
                                null, null, counter, null, softButtons, null, TextAlignment.CENTERED, autoIncCorrId++);
                    }
                }
            } catch (SdlException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the registered voice and menu commands in step with the screen type. Only the
     * difference between the old and new type is added or deleted, and an unchanged type returns
     * early so nothing is registered twice. The recheck command sits at position 0, read and skip
     * at 1 and 2, and all, next and previous at 3 to 5.
     */
    private void processCommands(ShowTypes newType) {
        if (newType == mCurrentShowType) {
            return;
        }
        try {
            switch (newType) {
                case WELCOME:
                // Nothing to register here. The recheck command is added separately at first run.
                case NONE:
                    break;
                case EMPTY:
                    switch (mCurrentShowType) {
                        case SEVERAL:
                            proxy.deleteCommand(BUTTON_READ_LAST, autoIncCorrId++);
                            proxy.deleteCommand(BUTTON_SKIP_LAST, autoIncCorrId++);
                            proxy.deleteCommand(BUTTON_READ_ALL, autoIncCorrId++);
                            proxy.deleteCommand(BUTTON_NEXT, autoIncCorrId++);
                            proxy.deleteCommand(BUTTON_PREV, autoIncCorrId++);
                            break;
                        case SINGLE:
                            proxy.deleteCommand(BUTTON_READ_LAST, autoIncCorrId++);
                            proxy.deleteCommand(BUTTON_SKIP_LAST, autoIncCorrId++);
                            break;
                    }
                    break;
                // Coming from several messages, read and skip stay registered and only the list
                // and navigation commands go.
                case SINGLE:
                    switch (mCurrentShowType) {
                        case NONE:
                        case WELCOME:
                        case EMPTY:
                            addCommand(BUTTON_READ_LAST, 1, readCmd, readCmdSyns);
                            addCommand(BUTTON_SKIP_LAST, 2, skipCmd, skipCmdSyns);
                            break;
                        case SEVERAL:
                            proxy.deleteCommand(BUTTON_READ_ALL, autoIncCorrId++);
                            proxy.deleteCommand(BUTTON_NEXT, autoIncCorrId++);
                            proxy.deleteCommand(BUTTON_PREV, autoIncCorrId++);
                            break;
                    }
                    break;
                case SEVERAL:
                    switch (mCurrentShowType) {
                        case NONE:
                        case WELCOME:
                        case EMPTY:
                            addCommand(BUTTON_READ_LAST, 1, readCmd, readCmdSyns);
                            addCommand(BUTTON_SKIP_LAST, 2, skipCmd, skipCmdSyns);
                            // falls through to the commands added when coming from a single message
                        case SINGLE:
                            addCommand(BUTTON_READ_ALL, 3, allCmd, allCmdSyns);
                            addCommand(BUTTON_NEXT, 4, nextCmd, nextCmdSyns);
                            addCommand(BUTTON_PREV, 5, prevCmd, prevCmdSyns);
                            break;
                    }
                    break;
            }
            // Reached only if every request was sent without an exception. A failed transition
            // leaves the old type, so the next call tries again.
            mCurrentShowType = newType;
        } catch (SdlException e) {
            e.printStackTrace();
        }
    }


    private void showNewMessagesAlert() {
        if (started) {
            try {
                Vector<SoftButton> softButtons = new Vector<>();
                softButtons.add(createSoftButton(R.string.MC_FORD_SHOW_LABEL, BUTTON_ALERT_SHOW, SystemAction.STEAL_FOCUS));
                softButtons.add(createSoftButton(R.string.MC_FORD_CLOSE, BUTTON_ALERT_CLOSE));
                proxy.alert(getString(R.string.MC_FORD_NEW_MESSAGES_TITLE), getString(R.string.MC_FORD_NEW_MESSAGES_BODY),
                        "", true, 10000, softButtons, autoIncCorrId++);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Other networks give an empty prefix, so the screen text then begins with a space.
     */
    private String getShortName(SocialType type) {
        String s;
        switch (type) {
            case VKONTAKTE:
                s = "VK";
                break;
            case ODNOKLASSNIKI:
                s = "OK";
                break;
            case TWITTER:
                s = "TW";
                break;
            default:
                s = "";
        }
        return s;
    }

    /**
     * The trailing space separates the name from the title that follows.
     */
    private String getSpeakableName(SocialType type) {
        String s;
        switch (type) {
            case VKONTAKTE:
                s = "VKontakte ";
                break;
            case ODNOKLASSNIKI:
                s = "Odnoklassnki ";
                break;
            case TWITTER:
                s = "Twitter ";
                break;
            default:
                s = "";
        }
        return s;
    }

    /**
     * Replaces the dialog queue and redraws. While an answer is pending, the list is kept so the
     * open interaction's selection stays valid, and needUpdate makes the next redraw reload it. A
     * null list becomes empty, and the position resets to 0.
     */
    public void resetQueue(List<IDialog> dialogs) {
        synchronized (mLock) {
            if (!pendingAnswer) {
                mCurrentPosition = 0;
                if (dialogs == null) {
                    dialogList = Collections.emptyList();
                } else {
                    // The wrapper is a view of the given list, so removals here also change the
                    // caller's list.
                    dialogList = Collections.synchronizedList(dialogs);
                }
            } else {
                needUpdate = true;
            }
            showUnreadMessages();
        }
    }

    /**
     * Always shows the first dialog, not the one at the current position.
     */
    public void showMessage() {
        if (!pendingAnswer) {
            if (dialogList.size() == 0) {
                Log.e("TEST_EMPTY_SHOW", "showMessage");
                showUnreadMessages();
            } else {
                mSelectedDialog = dialogList.get(0);
                showMessage(mSelectedDialog);
                if (autoreadEnabled) {
                    speakMessage(mSelectedDialog);
                }
            }
        }
    }

    /**
     * Shows the dialog at the current position, or the first one when the position is out of
     * range. It does nothing for an empty list.
     */
    private void showSelectedMessage() {
        if (dialogList != null && dialogList.size() != 0) {
            IDialog dialog = dialogList.get(0);
            if (mCurrentPosition > 0 && dialogList.size() > mCurrentPosition) {
                dialog = dialogList.get(mCurrentPosition);
            }
            mSelectedDialog = dialog;
            showMessage(dialog);
            if (autoreadEnabled) {
                speakMessage(mSelectedDialog);
            }
        }

    }

    public void showMessage(IDialog dialog) {
        RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_SHOW_DIALOG, getLogParams(dialog));
        wasButtonClicked = false;
        int readLabel = R.string.MC_FORD_SPEAK;
        if (autoreadEnabled) {
            readLabel = R.string.MC_FORD_REPEAT;
        }
        try {
            Vector<SoftButton> softButtons = new Vector<>();
            if (isGraphicSupported) {
                softButtons.add(createSoftButton(R.string.MC_FORD_SKIP, BUTTON_ALERT_SKIP));
            }
            softButtons.add(createSoftButton(R.string.MC_FORD_REPLY, BUTTON_ALERT_ANSWER));
            softButtons.add(createSoftButton(readLabel, BUTTON_ALERT_READ));
            softButtons.add(createSoftButton(R.string.MC_FORD_BLOCK, BUTTON_ALERT_BLOCK));

            String scrollableMessageBody = generateIncomingMessageToShow(dialog);
            // The body is capped at 74 characters plus " ...". For example, a 100-character body
            // becomes 78 characters.
            if (scrollableMessageBody.length() > 74) {
                scrollableMessageBody = scrollableMessageBody.substring(0, 74) + " ...";
            }
            proxy.scrollablemessage(scrollableMessageBody, 65000, softButtons, autoIncCorrId++);
            Log.d("TEST_TDK", "message was shown as scrollable message");

        } catch (SdlException e) {
            e.printStackTrace();
        }

    }

    public void showAnswers() {
        PerformInteraction pi = buildAnswersPerformInteraction(InteractionMode.MANUAL_ONLY);
        if (isGraphicSupported) {
            pi.setInteractionLayout(LayoutMode.LIST_ONLY);
        }
        try {
            pendingAnswer = true;
            proxy.sendRPCRequest(pi);
        } catch (SdlException e) {
            pendingAnswer = false;
            e.printStackTrace();
        }

    }

    private PerformInteraction buildAnswersPerformInteraction(InteractionMode mode) {
        PerformInteraction pi = new PerformInteraction();

        // CHOICE_SET must already exist. It is created in onFirstRun.
        pi.setInteractionChoiceSetIDList(new Vector<>(Arrays.asList(CHOICE_SET)));
        pi.setInitialText(getString(R.string.MC_FORD_SELECT_ANSWER));
        pi.setInitialPrompt(TTSChunkFactory.createSimpleTTSChunks(getString(R.string.MC_FORD_SELECT_ANSWER_TTS)));
        pi.setHelpPrompt(null);
        pi.setInteractionMode(mode);
        // The list closes after 60 s without a choice.
        pi.setTimeout(60000);
        pi.setVrHelp(null);
        pi.setCorrelationID(autoIncCorrId++);
        return pi;
    }

    private CreateInteractionChoiceSet createAnswersChoiceSet() {
        Vector<Choice> choiceset = new Vector<>();
        CreateInteractionChoiceSet ics = new CreateInteractionChoiceSet();
        Choice choice1 = createChoice(ConnectorPreferenceFragment.getAnswer(this, PrefAnswer.ANSWER1),
                BUTTON_ANSWER_ONE, new String[]{"Busy"});
        choiceset.add(choice1);
        Choice choice2 = createChoice(ConnectorPreferenceFragment.getAnswer(this, PrefAnswer.ANSWER2),
                BUTTON_ANSWER_TWO, new String[]{"Later"});
        choiceset.add(choice2);
        Choice choice3 = createChoice(ConnectorPreferenceFragment.getAnswer(this, PrefAnswer.ANSWER3),
                BUTTON_ANSWER_THREE, new String[]{"Yes"});
        choiceset.add(choice3);
        Choice choice4 = createChoice(ConnectorPreferenceFragment.getAnswer(this, PrefAnswer.ANSWER4),
                BUTTON_ANSWER_FOUR, new String[]{"No"});
        choiceset.add(choice4);
        Choice choice5 = createChoice(R.string.def_msg5, BUTTON_ANSWER_FIVE,
                new String[]{"Location", "Geo"});
        choiceset.add(choice5);
        ics.setInteractionChoiceSetID(CHOICE_SET);
        ics.setChoiceSet(choiceset);
        ics.setCorrelationID(autoIncCorrId++);
        return ics;
    }

    /**
     * Handles command and soft-button ids, which share one number space. Returns false for ids it
     * does not handle, so the caller can fall back to hardware buttons. wasButtonClicked is set
     * first so the scrollable message response does not treat the close as a read.
     */
    private boolean processButtonClick(int button) {
        boolean proceeded = true;
        wasButtonClicked = true;
        if (button == BUTTON_SKIP_LAST) {
            // Skip acts on the dialog at the current position, not on the one last shown.
            mSelectedDialog = getSelectedDialog();
            RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_SKIP, getLogParams());
            SocialHelper.get().markDialogAsRead(mSelectedDialog);
            removeSelectedDialog();
            showUnreadMessages();
        } else if (button == BUTTON_READ_ALL) {
            RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_SHOW_DIALOGS_IN_LIST);
            showDialogs();
        } else if (button == BUTTON_ALERT_SKIP) {
            // Skip on an open message acts on that message. The current position is used only when
            // no message is selected.
            if (mSelectedDialog == null) {
                mSelectedDialog = getSelectedDialog();
            }
            RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_SKIP, getLogParams());
            SocialHelper.get().markDialogAsRead(mSelectedDialog);
            removeSelectedDialog();
            showUnreadMessages();
        } else if (button == BUTTON_RECHECK) {
            sendAlert(getString(R.string.MC_FORD_CHECKING), getString(R.string.MC_FORD_NM_DOTS));
            RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_RECHECK);
            SocialHelper.get().recheckMessages();
        } else if (button == BUTTON_NEXT) {
            processNext();
            RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_NEXT);
        } else if (button == BUTTON_PREV) {
            RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_PREV);
            processPrev();
        } else if (button == BUTTON_ALERT_READ) {
            wasRereadClicked = true;
            showMessage(mSelectedDialog);
            speakMessage(mSelectedDialog);
        } else if (button == BUTTON_READ_LAST) {
            showSelectedMessage();
        } else if (button == BUTTON_ALERT_BLOCK) {
            BlackListManager.getInstance().addItem(new BlackList(mSelectedDialog));
            SocialHelper.get().markDialogAsRead(mSelectedDialog);
            removeSelectedDialog();
            showUnreadMessages();
        } else if (button == BUTTON_ALERT_CALL) {
            SocialHelper.get().markDialogAsRead(mSelectedDialog);
            RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_CALL, getLogParams());
            removeSelectedDialog();
            showUnreadMessages();
            showToast("Need logic to call user");
        } else if (button == BUTTON_ALERT_ANSWER) {
            RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_ANSWER, getLogParams());
            showAnswers();
        } else if (button == BUTTON_ALERT_SHOW) {
            forceShow = true;
            showUnreadMessages();
        } else {
            proceeded = false;
        }
        return proceeded;
    }

    /**
     * Requires hmiDisplayLanguage and mDisplayType, which are set at first run.
     */
    private HashMap<String, String> getLogParams(IDialog dialog) {
        HashMap<String, String> params = new HashMap<>();
        params.put(RalvitorLogger.LOG_ADD_SOCIAL_TYPE, getString(dialog.getNetwork().getMailId()));
        params.put(RalvitorLogger.LOG_FORD_HAS_DISTRACTION, mNotDisturb ? "ON" : "OFF");
        params.put(RalvitorLogger.LOG_FORD_LANGUAGE, hmiDisplayLanguage.toString());
        params.put(RalvitorLogger.LOG_FORD_DISPLAY, mDisplayType.toString());
        return params;
    }

    /**
     * Also requires a non-null mSelectedDialog.
     */
    private HashMap<String, String> getLogParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put(RalvitorLogger.LOG_ADD_SOCIAL_TYPE, getString(mSelectedDialog.getNetwork().getMailId()));
        params.put(RalvitorLogger.LOG_FORD_HAS_DISTRACTION, mNotDisturb ? "ON" : "OFF");
        params.put(RalvitorLogger.LOG_FORD_LANGUAGE, hmiDisplayLanguage.toString());
        params.put(RalvitorLogger.LOG_FORD_DISPLAY, mDisplayType.toString());
        return params;
    }

    /**
     * Returns null when the list is missing or empty, or when the position is out of range.
     */
    private IDialog getSelectedDialog() {
        synchronized (mLock) {
            IDialog dialog = null;
            if (dialogList != null && dialogList.size() != 0) {
                if (mCurrentPosition >= 0 && mCurrentPosition <= dialogList.size() - 1) {
                    dialog = dialogList.get(mCurrentPosition);
                }
            }
            return dialog;
        }
    }

    /**
     * The custom soft-button id wins. SEEKLEFT, SEEKRIGHT and OK are used only when it is absent
     * or not handled.
     */
    private void processButtonClick(OnButtonPress notification) {

        Integer customButtonName = notification.getCustomButtonName();
        Log.d("TEST_TDK", "button " + customButtonName);
        boolean proceeded = false;
        if (customButtonName != null) {
            proceeded = processButtonClick(customButtonName);
        }
        if (proceeded) {
            return;
        }
        ButtonName buttonName = notification.getButtonName();
        if (buttonName != null) {
            switch (buttonName) {
                case SEEKLEFT:
                    processPrev();
                    break;
                case SEEKRIGHT:
                    processNext();
                    break;
                case OK:
                    showSelectedMessage();
                    break;
            }
        }

    }

    /**
     * Wraps around. With 3 dialogs, position 2 goes to 0.
     */
    private void processNext() {
        if (dialogList == null || dialogList.isEmpty()) {
            return;
        }
        if (mCurrentPosition == dialogList.size() - 1) {
            mCurrentPosition = 0;
        } else {
            mCurrentPosition++;
        }
        showUnreadMessages();

    }

    /**
     * Wraps around. With 3 dialogs, position 0 goes to 2.
     */
    private void processPrev() {
        if (dialogList == null || dialogList.isEmpty()) {
            return;
        }
        if (mCurrentPosition == 0) {
            mCurrentPosition = dialogList.size() - 1;
        } else {
            mCurrentPosition--;
        }
        showUnreadMessages();
    }

    /**
     * Removes by equality and clears the selection, so a second call does nothing.
     */
    private void removeSelectedDialog() {
        synchronized (mLock) {
            if (mSelectedDialog != null) {
                dialogList.remove(mSelectedDialog);
                mSelectedDialog = null;
            }
        }
    }

    private void speakMessage(IDialog dialog) {
        try {
            proxy.speak(generateIncomingMessageToRead(dialog), autoIncCorrId++);
            RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_READ, getLogParams(dialog));
        } catch (SdlException e) {
            e.printStackTrace();
        }

    }

    private void showDialogs() {
        CreateInteractionChoiceSet dialogsAsChoiceSet = getDialogsAsChoiceSet();
        if (dialogsAsChoiceSet != null) {
            try {
                proxy.sendRPCRequest(dialogsAsChoiceSet);
            } catch (SdlException e) {
                e.printStackTrace();
            }
        }
    }

    private CreateInteractionChoiceSet getDialogsAsChoiceSet() {
        synchronized (mLock) {
            mAllDialogs.clear();
            Vector<Choice> choiceset = new Vector<>();
            int size = dialogList.size();
            // With no dialogs, the unread screen is redrawn and null is returned, so showDialogs
            // sends nothing.
            if (size == 0) {
                showUnreadMessages();
                return null;
            }
            // At most LIMIT_SHOW_MESSAGES dialogs are offered, taken in list order. For example,
            // 12 dialogs give 8 choices.
            int NUMBER_OF_DIALOGS_TO_SHOW = Math.min(size, LIMIT_SHOW_MESSAGES);
            Set<String> names = new HashSet<>();
            for (int i = 0; i < NUMBER_OF_DIALOGS_TO_SHOW; i++) {
                IDialog dialog = dialogList.get(i);
                // Choice ids come from dialogsId, which only grows, so ids from an earlier list
                // are not reused. mAllDialogs is cleared first, so only the current list's ids map
                // to dialogs in processAnswer.
                int key = dialogsId++;
                mAllDialogs.put(key, dialog);
                String title = dialog.getTitle();
                SocialType network = dialog.getNetwork();
                String menuName = "";
                if (!isGraphicSupported) {
                    menuName = getShortName(network) + " - ";
                }
                menuName += title == null ? "" : title;

                // Equal display texts get the index appended. For example, two dialogs titled
                // "Chat" at indexes 0 and 3 show as "Chat" and "Chat (3)".
                if (names.contains(menuName)) {
                    menuName += " (" + i + ")";
                }
                names.add(menuName);
                String choiceVr = getSpeakableName(network) + (title == null ? "" : title);
                // The index prefix keeps the voice commands apart even when titles repeat. For
                // example, index 2 gives "2 " followed by the network name and the title.
                choiceVr = i + " " + choiceVr;

                Choice choice = createChoice(menuName, key,
                        new String[]{choiceVr});
                if (isGraphicSupported) {
                    Image image = getImage(network);
                    if (image != null) {
                        choice.setImage(image);
                    }
                }
                choiceset.add(choice);
            }


            CreateInteractionChoiceSet ics = new CreateInteractionChoiceSet();

            // Each list gets a new set id, incremented before use. buildDialogsInteraction reads
            // the same field, so it must run after this.
            dialogSetId++;
            ics.setInteractionChoiceSetID(dialogSetId);
            ics.setChoiceSet(choiceset);
            // Saved so onCreateInteractionChoiceSetResponse can tell this set's response apart.
            correlationIDdialogRegister = autoIncCorrId++;
            ics.setCorrelationID(correlationIDdialogRegister);
            return ics;
        }
    }

    /**
     * Returns null for networks without an uploaded icon. The names match those sent in
     * loadNetworksIcons.
     */
    private Image getImage(SocialType network) {
        String image = "";
        switch (network) {
            case VKONTAKTE:
                image = "vk.png";
                break;
            case ODNOKLASSNIKI:
                image = "ok.png";
                break;
            case TWITTER:
                image = "tw.png";
                break;
        }
        Image newImg;
        if (StringUtils.isEmpty(image)) {
            newImg = null;
        } else {
            newImg = new Image();
            newImg.setValue(image);
            newImg.setImageType(ImageType.DYNAMIC);
        }
        return newImg;
    }

    private PerformInteraction buildDialogsInteraction(InteractionMode mode) {
        PerformInteraction pi = new PerformInteraction();
        if (isGraphicSupported) {
            pi.setInteractionLayout(LayoutMode.LIST_ONLY);
        }
        pi.setInteractionChoiceSetIDList(new Vector<>(Arrays.asList(dialogSetId)));
        pi.setInitialText(getString(R.string.MC_FORD_PICK_DIALOG));
        pi.setInitialPrompt(TTSChunkFactory.createSimpleTTSChunks(getString(R.string.MC_FORD_PICK_DIALOG_TTS)));
        pi.setHelpPrompt(null);
        pi.setInteractionMode(mode);
        pi.setTimeout(60000);
        pi.setVrHelp(null);
        pi.setCorrelationID(autoIncCorrId++);
        return pi;
    }

    private String generateIncomingMessageToRead(IDialog dialog) {
        String title = dialog.getTitle();
        String s = title == null ? "" : title;
        String network = getString(dialog.getNetwork().getReadableName());
        String result = String.format(getString(R.string.MC_FORD_INCOMING_TTS), s, network);
        result += getModifiedMessage(dialog);
        // Angle brackets and line breaks become pauses for speech. For example, "a<b>c\nd" becomes
        // "a .b. c. d".
        result = result.replaceAll("<", " .").replaceAll(">", ". ").replaceAll("\n", ". ");
        // Text is transliterated for every display language except Russian.
        if (hmiDisplayLanguage != Language.RU_RU) {
            result = StringUtils.translit(result);
        }
        return result;
    }

    private String getModifiedMessage(IDialog dialog) {
        String message = dialog.getMessage();
        // An empty message is announced as one that holds an image.
        if (StringUtils.isEmpty(message)) {
            message = getString(R.string.MC_FORD_CONTAINS_IMAGE);
        } else {
            String[] parts = message.split("\\s+");
            boolean hasLinks = false;
            int linksCount = 0;
            for (String item : parts) {
                if (urlPattern.matcher(item).matches()) {
                    if (parts.length == 1) {
                        return getString(R.string.MC_FORD_CONTAINS_LINK);
                    }
                    hasLinks = true;
                    ++linksCount;
                    message = message.replace(item, mLink);
                }
            }
            if (hasLinks) {
                if (linksCount == 1) {
                    message += " " + getString(R.string.MC_FORD_CONTAINS_LINK);
                } else {
                    message += " " + String.format(getString(R.string.MC_FORD_CONTAINS_LINKS), linksCount);
                }
            }
        }
        return message.trim();
    }

    /**
     * Uses the same format string as the spoken text.
     */
    private String generateIncomingMessageToShow(IDialog dialog) {
        String title = dialog.getTitle();
        String s = title == null ? "" : title;
        String network = getString(dialog.getNetwork().getReadableName());
        String result = String.format(getString(R.string.MC_FORD_INCOMING_TTS), s, network);
        // While driver distraction is on, only the heading is shown, without the message body.
        if (!mNotDisturb) {
            result += getModifiedMessage(dialog);
        }
        return result;
    }

    private void processAnswer(Integer choiceId) {
        // Dialog-list choice ids are checked before the answer ids 1021 to 1025, since both arrive
        // through the same response.
        if (mAllDialogs.containsKey(choiceId)) {
            IDialog dialog = mAllDialogs.get(choiceId);
            showMessage(dialog);
            // The preference is read again here instead of using the value cached in onCreate.
            if (ConnectorPreferenceFragment.isAutoreadEnabled(this)) {
                speakMessage(dialog);
            }
            mSelectedDialog = dialog;
        } else if (mSelectedDialog == null) {
            pendingAnswer = false;
            RalvitorLogger.logEvent("No selected dialog!!!!");
            Log.d("TEST_TDK", "no dialog was selected");
            showUnreadMessages();
        } else if (choiceId == BUTTON_ANSWER_FIVE) {
            processGeo();
        } else {
            String answer = null;
            if (choiceId == BUTTON_ANSWER_ONE) {
                answer = ConnectorPreferenceFragment.getAnswer(this, PrefAnswer.ANSWER1);
            }
            if (choiceId == BUTTON_ANSWER_TWO) {
                answer = ConnectorPreferenceFragment.getAnswer(this, PrefAnswer.ANSWER2);
            }
            if (choiceId == BUTTON_ANSWER_THREE) {
                answer = ConnectorPreferenceFragment.getAnswer(this, PrefAnswer.ANSWER3);
            }
            if (choiceId == BUTTON_ANSWER_FOUR) {
                answer = ConnectorPreferenceFragment.getAnswer(this, PrefAnswer.ANSWER4);
            }
            // An answer with no text set goes back to the unread screen instead of sending.
            if (StringUtils.isEmpty(answer)) {
                pendingAnswer = false;
                RalvitorLogger.logEvent("customButtonName has no mapped action");
                showUnreadMessages();
            } else {
                processMessage(answer, mSelectedDialog);
            }
        }
    }

    public void processGeo() {
        try {
            // The vehicle data result is handled in onGetVehicleDataResponse, which uses the
            // selected dialog.
            proxy.getvehicledata(true, true, false, false,
                    false, false, false, false, false,
                    false, false, false, false, false, false, autoIncCorrId++);
            sendAlert(R.string.MC_FORD_SENDING);
        } catch (SdlException e) {
            e.printStackTrace();
        }
    }

    /**
     * The progress alert is shown first. The dialog is removed right away, without waiting for the
     * send result. SendSuccess later shows the result and moves on.
     */
    private void processMessage(String msg, IDialog dialog) {
        sendAlert(R.string.MC_FORD_SENDING);
        SocialType network = dialog.getNetwork();
        ISocialHelper helper = SocialHelper.get().getHelper(network);
        helper.sendMessage(msg, dialog, new SendSuccess(this));
        RalvitorLogger.logEvent(RalvitorLogger.LOG_FORD_MESSAGE_SEND, getLogParams());

        removeSelectedDialog();
        Log.e("TEST_TDK", "Process message");
    }

    private void sendAlert(int resId) {
        sendAlert(getString(resId));
    }

    private void sendAlert(int resId, int time) {
        sendAlert(getString(resId), time);
    }

    private void sendAlert(String message) {
        // Alerts without a time stay up for 5 s.
        sendAlert(message, 5000);
    }

    /**
     * Holds off the unread redraw until onAlertResponse clears the flag.
     */
    private void sendAlert(String message, int time) {
        try {
            pendingAnswer = true;
            Log.e("TEST_TDK", "show progress status alert");
            proxy.alert(message, message, " ", true, time, autoIncCorrId++);
        } catch (Exception e) {
            pendingAnswer = false;
            e.printStackTrace();
        }
    }

    private void sendAlert(String firstLine, String secondLine) {
        sendAlert(firstLine, secondLine, 5000);
    }

    private void sendAlert(String firstLine, String secondLine, int time) {
        try {
            pendingAnswer = true;
            Log.e("TEST_TDK", "show progress status alert");
            // Both lines joined are spoken, and the two lines are displayed separately.
            proxy.alert(firstLine + " " + secondLine, firstLine, secondLine, true, time, autoIncCorrId++);
        } catch (Exception e) {
            pendingAnswer = false;
            e.printStackTrace();
        }
    }

    private void sendLog(String log) {
        RalvitorLogger.logEvent(log);
    }

    /**
     * Shows the send result as an alert, then shows the first queued dialog 1.5 s later.
     */
    public class SendSuccess implements ISuccess<String> {

        private final Context context;

        public SendSuccess(Context context) {
            this.context = context;
        }

        @Override
        public void success(final String result) {
            Log.e("TEST_TDK", result);
            sendAlert(result);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("TEST_TDK", "show message after attempt");
                    showMessage();
                }
            }, 1500);
        }
    }
}
