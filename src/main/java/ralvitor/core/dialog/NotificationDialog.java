/*
 * Turns the confirmation dialog into a notice with only the neutral button. onCreateView forces
 * hasNeutral before building the view, and the yes/no init overrides hide those buttons instead of
 * wiring them.
 */
package ralvitor.core.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NotificationDialog extends ConfirmationDialog {

  private int mTitleIcon = 0;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    hasNeutral = true;
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  protected void initYesButton(View v) {
    mYes.setVisibility(View.GONE);
  }

  @Override
  protected void initNoButton(View v) {
    mNo.setVisibility(View.GONE);
    // Placed here because initNoButton runs after mTitle is found; an icon of 0 sets no left
    // drawable.
    mTitle.setCompoundDrawablesWithIntrinsicBounds(getTitleIcon(), 0, 0, 0);
  }

  protected int getTitleIcon() {
    return mTitleIcon;
  }

  public void setTitleIcon(int icon) {
    mTitleIcon = icon;
  }

}
