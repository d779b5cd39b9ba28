/*
 * Reuses ConfirmationDialog with only its neutral button. onCreateView sets hasNeutral before
 * delegating to the parent. The yes and no button initialisers are overridden so that they only
 * hide those buttons.
 */
package ralvitor.connector.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NotificationDialog extends ConfirmationDialog {
	
	public static NotificationDialog newInstance() {
		NotificationDialog fragment = new NotificationDialog();
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView runs, so the parent already sees it while building the
		// view.
		hasNeutral=true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void initYesButton(View v) {
		mYes.setVisibility(View.GONE);
	}
	
	@Override
	protected void initNoButton(View v) {
		mNo.setVisibility(View.GONE);
	}
}
