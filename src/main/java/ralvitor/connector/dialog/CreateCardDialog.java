/*
 * Lets the user choose the social network for a new card from a fixed list of five types and
 * reports the choice to an optional OnNetworkSelected listener. The same list backs both the
 * adapter and the click handler, so a row position maps straight to its SocialType. Choosing a row
 * or pressing close dismisses the dialog, but only a row choice calls the listener.
 */
package ralvitor.connector.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.model.SocialType;
import ralvitor.core.AbstractListAdapter;
import ralvitor.core.utils.ViewUtils;

public class CreateCardDialog extends DialogFragment
{

    protected Button mClose;

    protected OnNetworkSelected mOnNetworkSelected;

    public static CreateCardDialog newInstance(Bundle args)
    {
        CreateCardDialog fragment = new CreateCardDialog();
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    /**
     * Set this before showing the dialog; without a listener a row tap still closes the dialog.
     */
    public void setOnNetworkSelected(OnNetworkSelected listener)
    {
        mOnNetworkSelected = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View v = inflater.inflate(R.layout.dialog_create_card, null);
        mClose = (Button) v.findViewById(R.id.dialog_neutral);
        mClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        ListView list = (ListView) v.findViewById(R.id.cardsList);
        FragmentActivity activity = getActivity();
        // Without an activity the list gets no adapter and only the close button works.
        if (activity != null)
        {
            // The order here is both the display order and the position mapping used by the click
            // handler.
            final List<SocialType> types = new ArrayList<SocialType>();
            types.add(SocialType.ODNOKLASSNIKI);
            types.add(SocialType.VKONTAKTE);
            types.add(SocialType.TWITTER);
            types.add(SocialType.GOOGLE_PLUS);
            types.add(SocialType.NONE);
            list.setAdapter(new CategoryAdapter(activity, types));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    SocialType socialType = types.get(position);
                    if (mOnNetworkSelected != null)
                    {
                        mOnNetworkSelected.onSelected(socialType);
                    }
                    dismiss();
                }
            });
        }
        return v;
    }

    /**
     * Fills each row from its SocialType: the icon, a title from the type's getDialog string
     * resource, and the iconMsg badge, shown only when hasMsg() is true.
     */
    private class CategoryAdapter extends AbstractListAdapter<SocialType>
    {

        public CategoryAdapter(Activity activity, List<SocialType> data)
        {
            super(activity, R.layout.adapter_social_cards, data);
        }

        @Override
        protected void initView(View convertView, SocialType item, int position)
        {
            ViewUtils.setImage(convertView, R.id.icon, item.getIcon());
            ViewUtils.setTextView(convertView, R.id.social_title, getContext().getString(item.getDialog()));
            // Visibility is set on every bind, not only when the badge is shown, so a reused row
            // from a type with a badge does not keep it for a type without one.
            int visible = View.GONE;
            if (item.hasMsg())
            {
                visible = View.VISIBLE;
            }
            View msg = convertView.findViewById(R.id.iconMsg);
            msg.setVisibility(visible);
        }
    }

    /**
     * Receives the chosen type just before the dialog dismisses itself.
     */
    public interface OnNetworkSelected
    {
        public void onSelected(SocialType socialType);
    }
}
