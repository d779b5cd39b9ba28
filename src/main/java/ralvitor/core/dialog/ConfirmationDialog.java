/*
 * Shows a yes/no question dialog built from the dialog_question layout, with an optional third
 * neutral button. Callers set the title, message, button labels and listeners through the setters
 * and init methods, which only store values in fields. onCreateView reads those fields when the
 * view is built, so they must be set before the dialog is shown. For each text, a non-empty String
 * wins over a resource id. Every button click runs its listener, if there is one, and then
 * dismisses the dialog; subclasses can override the init*Button methods to change which buttons
 * appear.
 */
package ralvitor.core.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import ralvitor.core.R;

public class ConfirmationDialog extends DialogFragment {

  protected TextView mTitle;
  protected TextView mMsg;

  protected Button mYes;
  protected Button mNo;
  protected Button mNeutral;

  /**
   * Default labels, used when no non-empty String label is given.
   */
  private int yesId = R.string.yes;
  private int noId = R.string.no;
  protected int neutralId = R.string.close;

  private String msgString;
  private String titleString;

  private String noString;
  private String yesString;
  protected String neutralString;

  /**
   * Zero means unset: onCreateView applies these only when they are greater than zero and no
   * non-empty String is given.
   */
  private int titleId, msgId;

  protected View.OnClickListener yesListener;
  private View.OnClickListener noListener;
  protected View.OnClickListener neutralListener;

  /**
   * Only when this is true does onCreateView set up the neutral button; each initNeutral overload
   * sets it.
   */
  protected boolean hasNeutral;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // requestFeature must run before the window receives its content, so this call stays first.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // Fully transparent, so only the inflated layout's own background shows.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    View v = inflater.inflate(R.layout.dialog_question, null);
    mTitle = (TextView) v.findViewById(R.id.dialog_title);
    // Example: setTitle("Delete?") together with setTitle(R.string.x) shows "Delete?"; with
    // neither, the layout's own title text remains.
    if (!TextUtils.isEmpty(titleString)) {
      mTitle.setText(titleString);
    } else if (titleId > 0) {
      mTitle.setText(titleId);
    }
    mMsg = (TextView) v.findViewById(R.id.dialog_msg);
    if (!TextUtils.isEmpty(msgString)) {
      mMsg.setText(msgString);
    } else if (msgId > 0) {
      mMsg.setText(msgId);
    }

    mYes = (Button) v.findViewById(R.id.dialog_yes);
    mNo = (Button) v.findViewById(R.id.dialog_cancel);
    mNeutral = (Button) v.findViewById(R.id.dialog_neutral);

    initYesButton(v);
    initNoButton(v);
    // Without this flag, mNeutral gets no listener, text or visibility change here.
    if (hasNeutral) {
      initNeutralButton(v);
    }
    return v;
  }

  protected void initNeutralButton(View v) {
    mNeutral.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (neutralListener != null) {
          neutralListener.onClick(view);
        }
        // Dismiss runs even when no listener is set, so every wired button closes the dialog after
        // its listener returns.
        dismiss();
      }
    });
    if (!TextUtils.isEmpty(neutralString)) {
      mNeutral.setText(neutralString);
    } else {
      // neutralId defaults to R.string.close, so initNeutral(listener) alone gives a button with
      // that label.
      mNeutral.setText(neutralId);
    }
    mNeutral.setVisibility(View.VISIBLE);
  }

  protected void initYesButton(View v) {
    if (!TextUtils.isEmpty(yesString)) {
      mYes.setText(yesString);
    } else {
      mYes.setText(yesId);
    }
    mYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (yesListener != null) {
          yesListener.onClick(view);
        }
        dismiss();
      }
    });
  }

  protected void initNoButton(View v) {
    if (!TextUtils.isEmpty(noString)) {
      mNo.setText(noString);
    } else {
      mNo.setText(noId);
    }
    mNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (noListener != null) {
          noListener.onClick(view);
        }
        dismiss();
      }
    });
  }

  public void setMessage(int resId) {
    msgId = resId;
  }

  public void setMessage(String msg) {
    msgString = msg;
  }

  public void setTitle(int resId) {
    titleId = resId;
  }

  public void setTitle(String title) {
    titleString = title;
  }

  public void initYes(int resId, View.OnClickListener listener) {
    yesId = resId;
    yesListener = listener;
  }

  public void initYes(String positive, View.OnClickListener listener) {
    yesString = positive;
    yesListener = listener;
  }

  /**
   * Keeps the current label (R.string.yes by default) and only replaces the listener; passing null
   * leaves a button that just dismisses.
   */
  public void initYes(View.OnClickListener listener) {
    yesListener = listener;
  }

  public void initNo(int resId, View.OnClickListener listener) {
    noId = resId;
    noListener = listener;
  }

  public void initNo(String negative, View.OnClickListener listener) {
    noString = negative;
    noListener = listener;
  }

  public void initNo(View.OnClickListener listener) {
    noListener = listener;
  }

  public void initNeutral(int resId, View.OnClickListener listener) {
    neutralId = resId;
    neutralListener = listener;
    // Setting hasNeutral is what makes onCreateView show this button.
    hasNeutral = true;
  }

  public void initNeutral(String neutral, View.OnClickListener listener) {
    neutralString = neutral;
    neutralListener = listener;
    hasNeutral = true;
  }

  public void initNeutral(View.OnClickListener listener) {
    neutralListener = listener;
    hasNeutral = true;
  }

}
