/*
 * Builds the settings screen in code and provides static readers that other code uses to get the
 * same settings from the default SharedPreferences. onActivityCreated assembles one
 * PreferenceScreen by calling the init helpers in a fixed order, then installs it with
 * setPreferenceScreen. Each helper creates a preference under one of the key constants, sets its
 * summary from the stored value, and attaches a change listener that updates the summary when the
 * value changes. The static getters (getLang, getCurrentInterval, isAutoreadEnabled, isSyncable,
 * getAnswer) read those keys with the same defaults the screen uses, so both sides agree before
 * the user has saved anything.
 */
package ralvitor.connector.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v4.app.FragmentActivity;
import android.support.v4.preference.PreferenceFragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ralvitor.IOnReplaceChildXFragment;
import ralvitor.connector.BuildConfig;
import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.XActivity;
import ralvitor.connector.applink.AppLinkService;
import ralvitor.connector.fragment.tutorial.SyncDialog;
import ralvitor.connector.model.PrefAnswer;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.utils.NumberUtils;
import ralvitor.core.app.ContextHolder;
import ralvitor.core.utils.RalvitorLogger;

public class ConnectorPreferenceFragment extends PreferenceFragment {

    /**
     * Keys under which the preferences store their values; the static getters below read the same
     * keys, so after a rename a value saved under the old key is no longer read.
     */
    public static final String PREF_LANG_KEY = "LANG_KEY";
    public static final String PREF_INTERVAL_KEY = "INTERVAL_KEY";
    public static final String PREF_AUTOREAD_KEY = "AUTOREAD_KEY";
    public static final String PREF_NETWORKS_KEY = "NETWORKS_KEY";
    //
    public static final int DEFAULT_UPDATE_INTERVAL = 120;
    //
    private static List<SocialType> mSocialTypes;

    static {
        // This order sets the order of the network dialog entries and of the names in its summary;
        // entries and entryValues in initNetworks are filled at the same index i, so a label
        // always pairs with its value.
        mSocialTypes = new ArrayList<SocialType>();
        mSocialTypes.add(SocialType.ODNOKLASSNIKI);
        mSocialTypes.add(SocialType.VKONTAKTE);
        mSocialTypes.add(SocialType.TWITTER);
    }

    /**
     * Shared by all four quick-answer preferences: it shows the typed text as the summary and
     * returns true so that the new text is saved under the preference key.
     */
    private Preference.OnPreferenceChangeListener onPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            if (value instanceof String) {
                preference.setSummary((String) value);
            }
            return true;
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ConnectorPreferenceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreMainScreen();
        RalvitorLogger.logEvent(RalvitorLogger.LOG_SETTINGS_SCREEN);

        FragmentActivity activity = getActivity();

        PreferenceManager preferenceManager = getPreferenceManager();
        // The tree is built in code rather than inflated, and nothing appears until
        // setPreferenceScreen installs the finished root at the end of this method.
        PreferenceScreen root = preferenceManager.createPreferenceScreen(activity);

        //start language category
        startCategory(activity, root, R.string.SETTINGS_LANG_CATEGORY);

        //init language list
        initLanguage(activity, root);

        //init black list
        Preference blacklist = new Preference(activity);
        blacklist.setTitle(R.string.SETTINGS_BLACKLIST_TITLE);
        blacklist.setSummary(R.string.SETTINGS_BLACKLIST_DESC);
        // Navigation goes through the host activity, which swaps in BlackListFragment; if the host
        // does not implement IOnReplaceChildXFragment, nothing opens, but the click is still
        // reported as handled.
        blacklist.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (activity instanceof IOnReplaceChildXFragment) {
                    ((IOnReplaceChildXFragment) activity).onReplace(BlackListFragment.newInstance(null), true);
                }
                return true;
            }
        });
        root.addPreference(blacklist);

        //start sync switch category
        startCategory(activity, root, R.string.SETTINGS_SYNC_CATEGORY);

        //init available networks
        initNetworks(activity, root);

        //init update interval
        initInterval(activity, root);

        //init autoread setting
        if (BuildConfig.IS_FORD_BUILD) initAutoRead(activity, root);

        //init pre-defined messages
        initPredefinedMessages(activity, root);

        //init how-to tutorial
        Preference preference = new Preference(activity);
        preference.setTitle(R.string.SETTINGS_HOW_TO);
        // Same pattern as the blacklist entry: the host activity is asked to show the tutorial
        // SyncDialog in place of this screen.
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (activity instanceof IOnReplaceChildXFragment) {
                    ((IOnReplaceChildXFragment) activity).onReplace(new SyncDialog(), true);
                }
                return true;
            }
        });
        root.addPreference(preference);

        setPreferenceScreen(root);
    }

    /**
     * Puts the four quick answers on a nested screen that opens from the root, under their own
     * category header.
     */
    private void initPredefinedMessages(FragmentActivity activity, PreferenceScreen root) {
        PreferenceManager preferenceManager = getPreferenceManager();
        PreferenceScreen subScreen = preferenceManager.createPreferenceScreen(activity);
        subScreen.setTitle(R.string.SETTINGS_QUICK_ANSWER_TITLE);
        subScreen.setKey("PREFS_PREDEFINED_GROUP");
        subScreen.setSummary(R.string.SETTINGS_QUICK_ANSWER_SUMMARY);

        PreferenceCategory categoryAnswers = new PreferenceCategory(activity);
        categoryAnswers.setTitle(R.string.SETTINGS_ANSWERS_CATEGORY_TITLE);
        subScreen.addPreference(categoryAnswers);

        addAnswer(activity, subScreen, PrefAnswer.ANSWER1);
        addAnswer(activity, subScreen, PrefAnswer.ANSWER2);
        addAnswer(activity, subScreen, PrefAnswer.ANSWER3);
        addAnswer(activity, subScreen, PrefAnswer.ANSWER4);

        root.addPreference(subScreen);
    }

    /**
     * The summary and the default value are both the current answer text, so an answer that was
     * never edited shows and starts from the built-in wording.
     */
    private void addAnswer(FragmentActivity activity, PreferenceScreen subScreen, PrefAnswer prefAnswer) {
        EditTextPreference pref = new EditTextPreference(activity);
        pref.setKey(prefAnswer.key());
        pref.setTitle(prefAnswer.title());
        String summary = ConnectorPreferenceFragment.getAnswer(activity, prefAnswer);
        pref.setSummary(summary);
        pref.setOnPreferenceChangeListener(onPreferenceChangeListener);
        pref.setDefaultValue(summary);
        pref.setDialogTitle(R.string.SETTINGS_EDIT_TEXT);
        subScreen.addPreference(pref);
    }

    /**
     * Returns the saved text for the answer key, or the localized string from the answer's
     * defaultId resource when nothing has been saved yet.
     */
    public static String getAnswer(Context context, PrefAnswer prefAnswer) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(prefAnswer.key(), context.getString(prefAnswer.defaultId()));
    }

    /**
     * The checked items are the types that isSyncable reports. With no saved set, isSyncable
     * returns true for all three types, so they all start checked and the summary lists all three
     * names.
     */
    private void initNetworks(FragmentActivity activity, PreferenceScreen root) {
        MultiSelectListPreference multiSelectListPref = new MultiSelectListPreference(activity);
        multiSelectListPref.setKey(PREF_NETWORKS_KEY);
        multiSelectListPref.setTitle(R.string.SETTINGS_SELECT_NETWORKS_TITLE);
        String[] entries = new String[mSocialTypes.size()];
        String[] entryValues = new String[mSocialTypes.size()];
        Set<String> summaryValues = new HashSet<String>();
        ArrayList<String> summaryEntries = new ArrayList<String>();
        SocialType socialType;
        for (int i = 0; i < mSocialTypes.size(); i++) {
            socialType = mSocialTypes.get(i);
            entries[i] = activity.getString(socialType.getDialog());
            entryValues[i] = socialType.value();
            if (isSyncable(activity, socialType)) {
                summaryValues.add(socialType.value());
                summaryEntries.add(activity.getString(socialType.getDialog()));
            }
        }

        multiSelectListPref.setEntries(entries);
        multiSelectListPref.setEntryValues(entryValues);
        multiSelectListPref.setValues(summaryValues);
        multiSelectListPref.setSummary(TextUtils.join(", ", summaryEntries));

        multiSelectListPref.setDialogTitle(R.string.SETTINGS_SELECT_NETWORKS_TITLE);
        // Rebuilds the summary from the newly chosen set by walking mSocialTypes, so names follow
        // that fixed order rather than the set's order. For example, choosing {TWITTER, VKONTAKTE}
        // gives the VKONTAKTE name first, then the TWITTER name, joined by ", ".
        multiSelectListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ArrayList<String> summaryValues = new ArrayList<String>();
                if (newValue instanceof HashSet) {
                    SocialType socialType;
                    for (int i = 0; i < mSocialTypes.size(); i++) {
                        socialType = mSocialTypes.get(i);
                        if (((HashSet) newValue).contains(socialType.value())) {
                            summaryValues.add(activity.getString(socialType.getDialog()));
                        }
                    }
                    preference.setSummary(TextUtils.join(", ", summaryValues));
                }
                return true;
            }
        });

        root.addPreference(multiSelectListPref);
    }

    /**
     * The default of false matches the default in isAutoreadEnabled, so an untouched switch and
     * the getter report the same state.
     */
    private void initAutoRead(FragmentActivity activity, PreferenceScreen root) {
        SwitchPreference switchPreference = new SwitchPreference(activity);
        switchPreference.setKey(PREF_AUTOREAD_KEY);
        switchPreference.setTitle(R.string.SETTING_AUTOREAD_TITLE);
        switchPreference.setSummary(R.string.SETTING_AUTOREAD_DETAIL);
        switchPreference.setDefaultValue(false);
        root.addPreference(switchPreference);
    }

    /**
     * Adds only a header. The preferences added next are siblings on root, not children of the
     * category, and they appear under the header only because they are added right after it.
     */
    private void startCategory(FragmentActivity activity, PreferenceScreen root, int titleId) {
        PreferenceCategory category = new PreferenceCategory(activity);
        category.setTitle(titleId);
        root.addPreference(category);
    }

    /**
     * Values are stored as strings from the values array, and the default "120" matches
     * DEFAULT_UPDATE_INTERVAL. The summary comes from getCurrentInterval, which may also rewrite
     * the stored value while the screen is being built.
     */
    private void initInterval(FragmentActivity activity, PreferenceScreen root) {
        ListPreference listIntervalPref = new ListPreference(activity);
        listIntervalPref.setKey(PREF_INTERVAL_KEY);
        listIntervalPref.setTitle(R.string.SETTINGS_UPDATE_TITLE);
        listIntervalPref.setEntries(R.array.intervals_available);
        listIntervalPref.setEntryValues(R.array.intervals_available_values);
        listIntervalPref.setDefaultValue(String.valueOf(DEFAULT_UPDATE_INTERVAL));

        String intervalString = getIntervalAsString(getCurrentInterval(activity));

        listIntervalPref.setSummary(intervalString);
        listIntervalPref.setDialogTitle(R.string.SETTINGS_UPDATE_TITLE);
        // Formats the newly picked value for the summary and returns true, so the choice is saved.
        listIntervalPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                if (value instanceof String) {
                    int newInterval = NumberUtils.parseInt(value, DEFAULT_UPDATE_INTERVAL);
                    String intervalString = getIntervalAsString(newInterval);
                    preference.setSummary(intervalString);
                }
                return true;
            }
        });
        root.addPreference(listIntervalPref);
    }

    /**
     * Treats the value as seconds. Values below 60 are shown as seconds; otherwise they are shown
     * as whole minutes using integer division, with the singular word only for exactly one minute.
     * For example, 45 gives "45" plus the seconds string, 90 gives "1" plus the minute string, and
     * 120 gives "2" plus the minutes string.
     */
    private String getIntervalAsString(int currentInterval) {
        String intervalString = "";
        if (currentInterval < 60) {
            intervalString = currentInterval + " " + ContextHolder.getContext().getString(R.string.seconds);
        } else {
            int minutes = currentInterval / 60;
            if (minutes == 1) {
                intervalString = minutes + " " + ContextHolder.getContext().getString(R.string.minute);
            } else {
                intervalString = minutes + " " + ContextHolder.getContext().getString(R.string.minutes);
            }
        }
        return intervalString;
    }

    /**
     * A stored value below DEFAULT_UPDATE_INTERVAL, such as "60", is raised to 120 and written
     * back with a synchronous commit. As a result, callers never get less than 120, and the stored
     * value is corrected on the first read.
     */
    public static int getCurrentInterval(Context activity) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String recordedIntervalValue = sharedPreferences.getString(PREF_INTERVAL_KEY, String.valueOf(DEFAULT_UPDATE_INTERVAL));

        int recordedInterval = NumberUtils.parseInt(recordedIntervalValue, DEFAULT_UPDATE_INTERVAL);

        if (recordedInterval < DEFAULT_UPDATE_INTERVAL) {
            recordedInterval = DEFAULT_UPDATE_INTERVAL;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_INTERVAL_KEY, String.valueOf(recordedInterval));
            editor.commit();
        }
        return recordedInterval;
    }

    /**
     * The default is the device locale's language code, the same fallback getLang uses, and the
     * summary shows the matching display name.
     */
    private void initLanguage(FragmentActivity activity, PreferenceScreen root) {
        ListPreference listLangPref = new ListPreference(activity);
        listLangPref.setKey(PREF_LANG_KEY);
        listLangPref.setTitle(R.string.SETTINGS_SELECT_LANGUAGE_TITLE);
        listLangPref.setEntries(R.array.langs_available);
        listLangPref.setEntryValues(R.array.langs_available_values);
        listLangPref.setDefaultValue(Locale.getDefault().getLanguage());

        String lang = getLang(activity);
        String langName = getLanguageNameByCode(activity, lang);
        listLangPref.setSummary(langName);
        // Returning false when the fragment has no activity rejects the change, so nothing is
        // saved. Otherwise the host gets the new locale and is recreated so its UI redraws in that
        // language. The AppLinkService instance, if one exists, then refreshes its strings and
        // commands.
        listLangPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return false;
                }
                String lang = (String) value;
                String langName = getLanguageNameByCode(activity, lang);
                preference.setSummary(langName);
                if (activity instanceof XActivity) {
                    ((XActivity) activity).setLocale(lang);
                    activity.recreate();
                }
                AppLinkService appLinkService = AppLinkService.getInstance();
                if (appLinkService != null) {
                    appLinkService.updateStrings();
                    appLinkService.updateCommands();
                }
                return true;
            }
        });
        root.addPreference(listLangPref);
    }

    /**
     * Called first in onActivityCreated; only when the host is MainActivity does it call
     * setFullScreen(false) on that activity's navigation drawer fragment.
     */
    protected void restoreMainScreen() {
        final Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getNavigationDrawerFragment().setFullScreen(false);
        }
    }

    /**
     * Falls back to the device locale's language code, for example "en", which matches the list's
     * default value.
     */
    public static String getLang(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(PREF_LANG_KEY, Locale.getDefault().getLanguage());
    }

    public static boolean isAutoreadEnabled(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(PREF_AUTOREAD_KEY, false);
    }

    /**
     * With no saved set, the full set is the default, so every type counts as syncable until the
     * user saves a choice; after that, only the chosen values match.
     */
    public static boolean isSyncable(Context context, SocialType socialType) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Set<String> networks = sharedPreferences.getStringSet(PREF_NETWORKS_KEY, getFullSyncSet());
        return networks.contains(socialType.value());
    }

    /**
     * Creates a new set on each call, holding the same three values that mSocialTypes lists.
     */
    private static Set<String> getFullSyncSet() {
        Set<String> res = new HashSet<>();
        res.add(SocialType.VKONTAKTE.value());
        res.add(SocialType.ODNOKLASSNIKI.value());
        res.add(SocialType.TWITTER.value());
        return res;
    }

    /**
     * Searches the values array in a straight loop and takes the display name at the same index,
     * so the two resource arrays must stay index-aligned. A code not in the values array, such as
     * an unsupported device language, falls back to the first name.
     */
    private String getLanguageNameByCode(Context ctx, String implicitLocale) {
        String lang = null;
        Resources resources = ctx.getResources();
        String[] langs = resources.getStringArray(R.array.langs_available);
        String[] locales = resources.getStringArray(R.array.langs_available_values);
        for (int i = 0; i < locales.length; i++) {
            if (locales[i].equals(implicitLocale)) {
                lang = langs[i];
                break;
            }
        }
        if (lang == null) {
            lang = langs[0];
        }
        return lang;
    }

}
