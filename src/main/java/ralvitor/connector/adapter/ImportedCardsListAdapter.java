/*
 * Binds imported profiles into swipeable rows and highlights each occurrence of the current search
 * query in the person's full name. Matching ignores case, because both the query and the name are
 * upper-cased one char at a time, and each match gets white text on the query background color.
 * The row also shows the avatar, or a placeholder image, plus the job and the provider logo, and
 * it always hides the unread counter.
 */
package ralvitor.connector.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.List;

import ralvitor.connector.R;
import ralvitor.connector.model.Profile;
import ralvitor.connector.utils.ProvidersManager;
import ralvitor.core.utils.ViewUtils;

public class ImportedCardsListAdapter extends CommonSwipeAdaper<Profile> {

    /**
     * Null or empty means no highlighting.
     */
    private String mSearchQuery;
    private int QUERY_COLOR;
    private int QUERY_BG;

    public ImportedCardsListAdapter(Context context, int resource, List<Profile> objects,
                                    View.OnClickListener detailClickListener) {

        super(context, resource, objects, detailClickListener);

        // Both colors are read from resources once, in the constructor.
        QUERY_COLOR = context.getResources().getColor(R.color.white);
        QUERY_BG = context.getResources().getColor(R.color.query_bg);
    }

    @Override
    protected void initView(View convertView, Profile item, int position) {
        super.initView(convertView, item, position);

        String title = item.getFullName();
        if (!TextUtils.isEmpty(mSearchQuery)) {
            // The field is overwritten with its upper-cased form, so later binds reuse the
            // converted query.
            mSearchQuery = upperCaseChars(mSearchQuery);
            // Match indices come from the upper-cased copy but are applied to the original title.
            // Upper-casing char by char keeps the length ("ß" stays one letter), so they line up.
            String baseTitle = upperCaseChars(title);

            int startIndex = baseTitle.indexOf(mSearchQuery, 0);
            if (startIndex >= 0) {

                Spannable coloredTitle = new SpannableString(title);
                // Example: the name "Anna Annis" with the query "an" matches at 0 and 5 in "ANNA
                // ANNIS", so spans cover chars 0 to 2 and 5 to 7. The search resumes after each
                // match, so matches never overlap.
                do {
                    coloredTitle.setSpan(new ForegroundColorSpan(QUERY_COLOR), startIndex,
                            startIndex + mSearchQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    coloredTitle.setSpan(new BackgroundColorSpan(QUERY_BG), startIndex,
                            startIndex + mSearchQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                    //continue searching after the current match
                    startIndex = baseTitle.indexOf(mSearchQuery,
                            startIndex + mSearchQuery.length()
                    );
                } while (startIndex >= 0);
                ViewUtils.setTextView(convertView, R.id.cardUserName, coloredTitle);
            } else {
                ViewUtils.setTextView(convertView, R.id.cardUserName, title);
            }

        } else {
            ViewUtils.setTextView(convertView, R.id.cardUserName, title);
        }

        convertView.setTag(item);

        ViewUtils.setImage(convertView, R.id.cardUserAvatar, item.getAvatar(), R.drawable.ic_upload_image_stab);

        ViewUtils.setTextView(convertView, R.id.cardUserPosition, item.getWork());

        ViewUtils.setImage(convertView, R.id.cardTypeLogo, ProvidersManager.getProvidersLogo(item.getSocialType()));

        //hide unread messages counter
        View msgContainer = convertView.findViewById(R.id.msg_count_container);
        // msg_count_container must exist in the row layout, or this throws.
        msgContainer.setVisibility(View.GONE);
    }

    private static String upperCaseChars(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toUpperCase(chars[i]);
        }
        return new String(chars);
    }

    /**
     * Only stores the query; the caller must refresh the list for rows to be rebound with the new
     * highlighting.
     */
    public void setSearchQuery(String query) {
        this.mSearchQuery = query;
    }
}
