/*
 * A reusable question dialog with a title, a message, yes and no buttons, and an optional neutral
 * button. Callers configure it with setTitle, setMessage and the init* setters after newInstance
 * and before showing it. onCreateView reads those fields once, so later calls do not change a
 * dialog already on screen. Every button runs its optional listener and then dismisses, and a
 * String given for any text takes precedence over a resource id.
 */
package ralvitor.connector.dialog;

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

import ralvitor.connector.R;

public class ConfirmationDialog extends DialogFragment
{
    protected TextView mTitle;

    protected TextView mMsg;

    protected Button mYes;

    protected Button mNo;

    protected Button mNeutral;

    /**
     * Zero, the default, means no title resource was set.
     */
    private int titleId;

    private String titleString;

    private int msgId;

    private String msgString;

    /**
     * Default button labels, used when no String label is given: yes, no, and close for the
     * neutral button.
     */
    private int yesId = R.string.yes;

    protected View.OnClickListener yesListener;

    private String yesString;

    private String noString;

    protected String neutralString;

    private int noId = R.string.no;

    protected int neutralId = R.string.close;

    private View.OnClickListener noListener;

    /**
     * Set by any initNeutral overload; it switches the dialog from yes/no to yes/neutral.
     */
    protected boolean hasNeutral;

    protected View.OnClickListener neutralListener;

    public static ConfirmationDialog newInstance()
    {
        ConfirmationDialog fragment = new ConfirmationDialog();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View v = inflater.inflate(R.layout.dialog_question, null);
        mTitle = (TextView) v.findViewById(R.id.dialog_title);
        // The title is chosen in this order: a non-empty string, then a positive resource id,
        // otherwise the generic error title. setTitle(R.string.x) followed by setTitle("Hi") shows
        // "Hi".
        if (!TextUtils.isEmpty(titleString))
        {
            mTitle.setText(titleString);
        }
        else
        {
            if (titleId > 0)
            {
                mTitle.setText(titleId);
            }
            else
            {
                mTitle.setText(R.string.error);
            }
        }

        mMsg = (TextView) v.findViewById(R.id.dialog_msg);
        // Unlike the title, the message has no fallback, so with neither set the message view
        // keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(msgString))
        {
            mMsg.setText(msgString);
        }
        else
        {
            if (msgId > 0)
            {
                mMsg.setText(msgId);
            }
        }

        mYes = (Button) v.findViewById(R.id.dialog_yes);
        mNo = (Button) v.findViewById(R.id.dialog_cancel);
        mNeutral = (Button) v.findViewById(R.id.dialog_neutral);

        // Yes and no are always wired; the neutral step runs last because it hides the no button.
        initYesButton(v);
        initNoButton(v);
        if (hasNeutral)
        {
            initNeutralButton(v);
        }
        return v;
    }

    /**
     * Replaces the no button rather than adding a third. mNo is hidden, and mNeutral is labelled
     * with neutralString or neutralId (close by default) and shown.
     */
    protected void initNeutralButton(View v)
    {
        mNo.setVisibility(View.GONE);
        mNeutral.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (neutralListener != null)
                {
                    neutralListener.onClick(view);
                }
                dismiss();
            }
        });

        if (!TextUtils.isEmpty(neutralString))
        {
            mNeutral.setText(neutralString);
        }
        else
        {
            mNeutral.setText(neutralId);
        }
        mNeutral.setVisibility(View.VISIBLE);
    }

    protected void initYesButton(View v)
    {
        if (!TextUtils.isEmpty(yesString))
        {
            mYes.setText(yesString);
        }
        else
        {
            mYes.setText(yesId);
        }
        mYes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener runs first, then the dialog closes whether or not a listener was
                // set.
                if (yesListener != null)
                {
                    yesListener.onClick(view);
                }
                dismiss();
            }
        });
    }

    protected void initNoButton(View v)
    {
        if (!TextUtils.isEmpty(noString))
        {
            mNo.setText(noString);
        }
        else
        {
            mNo.setText(noId);
        }
        mNo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (noListener != null)
                {
                    noListener.onClick(view);
                }
                dismiss();
            }
        });
    }

    public void setMessage(int resId)
    {
        msgId = resId;
    }

    public void setMessage(String msg)
    {
        msgString = msg;
    }

    public void setTitle(int resId)
    {
        titleId = resId;
    }

    public void setTitle(String title)
    {
        titleString = title;
    }

    /**
     * Each initYes overload replaces the stored listener. A non-empty String label wins over the
     * resource id even if the id is set later.
     */
    public void initYes(int resId, View.OnClickListener listener)
    {
        yesId = resId;
        yesListener = listener;
    }

    public void initYes(String positive, View.OnClickListener listener)
    {
        yesString = positive;
        yesListener = listener;
    }

    public void initYes(View.OnClickListener listener)
    {
        yesListener = listener;
    }

    public void initNo(int resId, View.OnClickListener listener)
    {
        noId = resId;
        noListener = listener;
    }

    public void initNo(String negative, View.OnClickListener listener)
    {
        noString = negative;
        noListener = listener;
    }

    public void initNo(View.OnClickListener listener)
    {
        noListener = listener;
    }

    /**
     * Any overload enables the neutral button, which then hides the no button. A null listener
     * still shows the button, and pressing it only closes the dialog.
     */
    public void initNeutral(int resId, View.OnClickListener listener)
    {
        neutralId = resId;
        neutralListener = listener;
        hasNeutral = true;
    }

    public void initNeutral(String neutral, View.OnClickListener listener)
    {
        neutralString = neutral;
        neutralListener = listener;
        hasNeutral = true;
    }

    public void initNeutral(View.OnClickListener listener)
    {
        neutralListener = listener;
        hasNeutral = true;
    }

}
