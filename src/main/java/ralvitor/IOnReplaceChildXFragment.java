package ralvitor;

import ralvitor.connector.fragment.XFragment;

/**
 * Implemented by the host activity: shows a screen in place of the current one.
 */
public interface IOnReplaceChildXFragment {
    void onReplace(XFragment fragment, boolean addToBackStack);
}
