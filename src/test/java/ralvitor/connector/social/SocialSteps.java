package ralvitor.connector.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.api.Api;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.utils.PrefTokenUtils;
import standin.StandInServer;

/**
 * Steps a user takes in the social tests: start the app against the stand-in server, pick a
 * network in the add-card dialog, sign in on a web sign-in screen, pull to refresh, read list rows.
 */
final class SocialSteps {

    /** Positions in the add-card dialog (CreateCardDialog). */
    static final int OK = 0, VK = 1, TWITTER = 2;

    private SocialSteps() {
    }

    static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty(Api.SERVER_SETTING, server.getBaseUrl());
        return server;
    }

    static void stopServer(StandInServer server) {
        System.clearProperty(Api.SERVER_SETTING);
        if (server != null)
            server.stop();
    }

    static MainActivity startApp() {
        PrefTokenUtils.saveTutorial();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle(1500);
        return activity;
    }

    /** A card of this network as stored by an earlier run. */
    static void storeCard(SocialType type, String name) {
        PersonalManager.getInstance().addItem(new PersonalProfile(type, name, null, null, null, null,
                "http://example.com/" + name));
    }

    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static ListView list(MainActivity activity) {
        return (ListView) screen(activity).getView().findViewById(R.id.cardsList);
    }

    /** The row view the list shows at this position (headers included). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void click(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        TestSupport.idle(500);
    }

    /** The dialogs a card's detail lists (below its headers). */
    static int dialogCount(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Opens the dialog at this index of a card's detail and picks a quick answer. */
    static void reply(MainActivity activity, int dialog, int answer) {
        ListView list = list(activity);
        click(list, list.getHeaderViewsCount() + dialog);
        click((ListView) screen(activity).getView().findViewById(R.id.answerList), answer);
    }

    static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Deletes the first card of My Cards and confirms. */
    static void deleteFirstCard(MainActivity activity) {
        row(list(activity), 0).findViewById(R.id.delete_card_button).performClick();
        TestSupport.idle(500);
        ((DialogFragment) screen(activity).getChildFragmentManager().findFragmentByTag("show_error"))
                .getView().findViewById(R.id.dialog_yes).performClick();
        TestSupport.idle(500);
    }

    /** Picks a network in the add-card dialog that My Cards offers. */
    static void pickNetwork(MainActivity activity, int position) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add_group");
        click((ListView) dialog.getView().findViewById(R.id.cardsList), position);
    }

    static void pullToRefresh(MainActivity activity) throws Exception {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) screen(activity).getView().findViewById(R.id.refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Where the server sends the browser for this address (its Location header). */
    static String redirect(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        try {
            connection.getResponseCode();
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Opens the sign-in screen the app started, lets its page redirect as the server answers, and
     * hands the screen's result back to the app.
     */
    static void signInOnWebView(MainActivity activity, Class<? extends Activity> screen) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity auth = Robolectric.buildActivity(screen, started.intent).setup().get();
        WebView webView = (WebView) auth.findViewById(R.id.webview);
        String location = redirect(shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        shadowOf(activity).receiveResult(started.intent, shadowOf(auth).getResultCode(),
                shadowOf(auth).getResultIntent());
        TestSupport.idle(100);
    }
}
