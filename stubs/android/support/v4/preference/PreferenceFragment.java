// Stand-in for android.support.v4.preference.PreferenceFragment (not part of the support library): a
// support Fragment that shows a PreferenceScreen in a ListView.
package android.support.v4.preference;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;

/**
 * The PreferenceManager is made in onCreate for the host activity, so the preferences read and
 * write the default SharedPreferences. The fragment's view is a ListView; setPreferenceScreen binds
 * the screen to it, and a click on a row reaches the preference (dialogs, nested screens, click
 * listeners). The manager calls that the SDK keeps package-private go through reflection.
 */
public abstract class PreferenceFragment extends Fragment {

    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        mList.setId(android.R.id.list);
        return mList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onDestroyView() {
        mList = null;
        super.onDestroyView();
    }

    /**
     * Closes the dialogs that preferences or nested screens still show.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        callManager("dispatchActivityDestroy", new Class[0]);
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        Object changed = callManager("setPreferences", new Class[]{PreferenceScreen.class}, preferenceScreen);
        if (Boolean.TRUE.equals(changed) && preferenceScreen != null) {
            bindPreferences();
        }
    }

    private void bindPreferences() {
        PreferenceScreen preferenceScreen = (PreferenceScreen) callManager("getPreferenceScreen", new Class[0]);
        if (preferenceScreen != null && mList != null) {
            preferenceScreen.bind(mList);
        }
    }

    private Object callManager(String name, Class[] types, Object... args) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(mPreferenceManager, args);
        } catch (Exception e) {
            throw new IllegalStateException("PreferenceManager." + name, e);
        }
    }
}
