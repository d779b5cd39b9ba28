/*
 * Base screen that applies the stored language before building its layout, then hands the layout
 * id and setup to the subclass through getContentView and init. onStart and onStop open and close
 * a logging session. onResume and onPause set canContinue, so continueApp only moves to the next
 * screen while this one is in the foreground. startActivity is overridden to clear one specific
 * target component and to fall back to a chooser when no activity matches.
 */
package ralvitor.connector;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import java.util.Locale;

import ralvitor.connector.fragment.ConnectorPreferenceFragment;
import ralvitor.core.utils.RalvitorLogger;
import ralvitor.core.utils.StringUtils;

public abstract class XActivity extends ActionBarActivity {
    private boolean canContinue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale must be applied before setContentView so the inflated views pick up strings
        // in the chosen language.
        refreshLocale();
        setContentView(getContentView());
        init(savedInstanceState);
    }

    public void refreshLocale() {
        String lang = ConnectorPreferenceFragment.getLang(this);
        setLocale(lang);
    }

    /**
     * Method that sets custom lang, falling back to the default locale's language
     *
     * @param lang language code to apply
     */
    public void setLocale(String lang) {
        // Works on a copy of the current configuration, and only its locale is changed before it
        // is pushed back to the resources.
        Configuration c = new Configuration(getResources().getConfiguration());
        String defaultLang = Locale.getDefault().getLanguage();

        // An empty stored language falls back to the device's default language; if that is also
        // empty, the configuration is left unchanged.
        if (!StringUtils.isEmpty(lang)) {
            c.locale = new Locale(lang);
            getResources().updateConfiguration(c, getResources().getDisplayMetrics());

        } else if (!StringUtils.isEmpty(defaultLang)) {
            c.locale = new Locale(defaultLang);
            getResources().updateConfiguration(c, getResources().getDisplayMetrics());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        RalvitorLogger.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        RalvitorLogger.endSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // The flag is true only between onResume and onPause; continueApp reads it.
        canContinue=true;
    }

    @Override
    public void onPause() {
        overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
        canContinue=false;
        super.onPause();
    }

    /**
     * Start activity from validation if screen will be displayed
     * @param intent intent to start
     */
    public void continueApp(Intent intent){
        // While paused the intent is dropped and not retried, and this screen is not finished.
        if(canContinue){
            startActivity(intent);
            finish();
        }
    }

    protected abstract void init(Bundle savedInstanceState);

    protected abstract int getContentView();

    @Override
    public void startActivity(Intent intent) {
        // fix to handle unexpected htc activity
        try {
            // Clearing the component makes the system resolve the intent from its action and data
            // instead of that class name.
            if ((intent.getComponent() != null) && (".HtcLinkifyDispatcherActivity".equals(intent.getComponent().getShortClassName()))) {
                intent.setComponent(null);
            }
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If nothing handles the intent directly, the user is offered a chooser for the same
            // intent.
            super.startActivity(Intent.createChooser(intent, null));
        }
    }
}
