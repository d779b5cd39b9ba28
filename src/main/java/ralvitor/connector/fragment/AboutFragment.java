/*
 * Shows the about screen: it logs a screen event, makes the link view open the about URL through
 * IntentUtils, and fills the version label from a string resource formatted with a fixed version
 * string.
 */
package ralvitor.connector.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import ralvitor.connector.R;
import ralvitor.core.utils.IntentUtils;
import ralvitor.core.utils.RalvitorLogger;
import ralvitor.core.widget.robotoSupport.TextView;

public class AboutFragment extends XFragment {

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_about;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, final Context ctx, View view) {

        RalvitorLogger.logEvent(RalvitorLogger.LOG_ABOUT_SCREEN);

        final View linkView = view.findViewById(R.id.link);
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.openUrl(ctx, ctx.getString(R.string.link_about), R.string.select_browser);
            }
        });
        restoreMainScreen();

        TextView versionView = (TextView)view.findViewById(R.id.version);
        // getString formats R.string.version with the literal as its only format argument, so that
        // resource needs exactly one placeholder.
        String versionText = getString(R.string.version, "2.2.3");
        versionView.setText(versionText);
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.menu_about);
    }
}
