package ralvitor.connector.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ralvitor.IOnReplaceChildXFragment;
import ralvitor.connector.MainActivity;

/**
 * Base of the app's screens: inflates getFragmentLayout and hands the created view to
 * onActivityCreated(Bundle, Context, View). The host activity builds the options menu from
 * getMenuLayout and asks onBackPressed first.
 */
public abstract class XFragment extends Fragment {

    public XFragment() {
        super();
    }

    protected abstract int getFragmentLayout();

    protected abstract void onActivityCreated(Bundle savedInstanceState, Context ctx, View view);

    public abstract String getTitle(Context ctx);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getFragmentLayout(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreated(savedInstanceState, getActivity(), getView());
    }

    /**
     * 0 means the screen has no menu.
     */
    public int getMenuLayout() {
        return 0;
    }

    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    public void onBackStackChanged() {
    }

    /**
     * True when the screen handled back itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void replaceCurrentFragment(XFragment fragment, boolean addToBackStack) {
        Activity activity = getActivity();
        if (activity instanceof IOnReplaceChildXFragment) {
            ((IOnReplaceChildXFragment) activity).onReplace(fragment, addToBackStack);
        }
    }

    protected void restoreMainScreen() {
        final Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getNavigationDrawerFragment().setFullScreen(false);
        }
    }

    /**
     * May be called from any thread; the toast shows on the main thread.
     */
    protected void showToast(final String message) {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    protected void showToast(int messageId) {
        Activity activity = getActivity();
        if (activity != null)
            showToast(activity.getString(messageId));
    }

    /**
     * Shows the dialog only while the fragment manager can still take it.
     */
    protected void showDialogFragmentSafely(DialogFragment dialog, FragmentManager manager, String tag) {
        if (manager != null && !manager.isDestroyed() && isAdded())
            dialog.show(manager, tag);
    }

    protected void finishFragment() {
        FragmentManager manager = getFragmentManager();
        if (manager != null)
            manager.popBackStack();
    }
}
