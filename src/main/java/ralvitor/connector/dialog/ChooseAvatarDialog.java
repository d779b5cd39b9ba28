/*
 * Offers a choice of gallery or camera for a card avatar and hands that choice to the parent
 * fragment. The choice only takes effect when the dialog is shown as a child of AddCardFragment,
 * which it finds through getParentFragment; otherwise a button just closes the dialog. Each button
 * calls the parent first and dismisses afterwards.
 */
package ralvitor.connector.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import ralvitor.connector.R;
import ralvitor.connector.fragment.AddCardFragment;

public class ChooseAvatarDialog extends DialogFragment
{

    protected Button mGallery;

    protected Button mCamera;

    /**
     * Gets an empty arguments bundle; the dialog reads nothing from it.
     */
    public static ChooseAvatarDialog newInstance()
    {
        ChooseAvatarDialog fragment = new ChooseAvatarDialog();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View v = inflater.inflate(R.layout.dialog_avatar, null);
        mGallery = (Button) v.findViewById(R.id.gallery_dialog_button);
        mGallery.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onGalleryClick(view);
            }
        });
        mCamera = (Button) v.findViewById(R.id.camera_dialog_button);
        mCamera.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onCameraClick(view);
            }
        });
        return v;
    }

    private void onCameraClick(View view)
    {
        // getParentFragment returns null when the dialog was shown from the activity's fragment
        // manager rather than a fragment's child manager, and the instanceof check then fails.
        Fragment fragment = getParentFragment();
        if (fragment instanceof AddCardFragment)
        {
            ((AddCardFragment) fragment).onCameraClick();
        }
        // Allowing state loss keeps the dismissal from throwing if the activity state was already
        // saved after the parent call.
        dismissAllowingStateLoss();
    }

    private void onGalleryClick(View view)
    {
        Fragment fragment = getParentFragment();
        if (fragment instanceof AddCardFragment)
        {
            ((AddCardFragment) fragment).onGalleryClick();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
    }
}
