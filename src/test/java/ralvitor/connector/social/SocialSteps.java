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

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import ralvitor.connector.MainActivity;
import ralvitor.connector.R;
import ralvitor.connector.TestSupport;
import ralvitor.connector.db.PersonalManager;
import ralvitor.connector.model.PersonalProfile;
import ralvitor.connector.model.Profile;
import ralvitor.connector.model.SocialType;
import ralvitor.connector.utils.PrefTokenUtils;
import standin.StandInServer;

/**
 * Steps of the social tests: the app against the stand-in server, the add-card dialog, web
 * sign-in, pull to refresh, list rows.
 */
abstract class SocialSteps {

    /** Positions in the add-card dialog (CreateCardDialog). */
    static final int OK = 0, VK = 1, TWITTER = 2;

    StandInServer server;

    @After
    public void tearDown() throws Exception {
        TestSupport.stopRequests();
        stopServer();
        TestSupport.resetSingletons();
    }

    void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    void stopServer() {
        TestSupport.stopServer(server);
        server = null;
    }

    /** Signed in to VK (user 1) with unread messages from Olga (user 2); their ids. */
    long[] vkCardWithMessages(String... texts) throws Exception {
        startServer();
        server.getVk().setProfile(1, "Ivan", "Petrov", "ivan", null, null, "Kazan", "Russia");
        server.getVk().addUser(2, "Olga", "Smirnova", "olga", null, null);
        long[] ids = new long[texts.length];
        for (int i = 0; i < texts.length; i++)
            ids[i] = server.getVk().addIncomingMessage(2, texts[i]);
        PrefTokenUtils.setVKToken(server.getVk().issueToken());
        return ids;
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

    static Profile card(SocialType type) {
        return PersonalManager.getInstance().getItem(type);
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

    static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The unread badge of the first card in My Cards. */
    static String badge(MainActivity activity) {
        return text(row(list(activity), 0), R.id.msg_count);
    }

    /** The dialogs a card's detail lists (below its headers). */
    static int dialogCount(MainActivity activity) {
        return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter().getCount();
    }

    static View dialogRow(MainActivity activity, int dialog) {
        ListView list = list(activity);
        return row(list, list.getHeaderViewsCount() + dialog);
    }

    /** Opens a dialog of a card's detail: its quick answers show. */
    static void openDialog(MainActivity activity, int dialog) {
        ListView list = list(activity);
        click(list, list.getHeaderViewsCount() + dialog);
    }

    static void pickAnswer(MainActivity activity, int answer) {
        click((ListView) screen(activity).getView().findViewById(R.id.answerList), answer);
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

    /** The Location the server answers for this address. */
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

    /** Opens the sign-in screen the app started, follows the server's redirect, returns its result. */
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
