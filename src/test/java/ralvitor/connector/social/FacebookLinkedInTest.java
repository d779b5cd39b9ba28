/*
 * Checks how Facebook and LinkedIn data is handled. It parses a Facebook dialog's message text,
 * stores a Facebook token whose answer has no expiry, and marks a LinkedIn dialog read together
 * with the message merged into it. The token test points the app's API setting at a local HTTP
 * server for the length of the call. The LinkedIn test uses the MessagingHelper singleton, which
 * SocialSteps resets after each test.
 */
package ralvitor.connector.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ralvitor.connector.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import ralvitor.connector.api.Api;
import ralvitor.connector.helper.FacebookHelper;
import ralvitor.connector.helper.MessagingHelper;
import ralvitor.connector.model.LinkedDialog;
import ralvitor.connector.model.social.fb.FBDialog;
import ralvitor.connector.utils.PrefTokenUtils;

/**
 * Facebook's token answer and message text, LinkedIn's merged dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookLinkedInTest extends SocialSteps {

    @Test
    public void facebookTokenWithoutExpiryIsKeptAndUnreadTextFitsTheFetchedPage() throws Exception {
        FBDialog dialog = new Gson().fromJson(
                "{\"unread\":3,\"comments\":{\"data\":[{\"message\":\"Hi\"},{\"message\":\"there\"}]}}", FBDialog.class);
        // The text is each fetched comment followed by one space ("Hi " + "there "). It ignores
        // the unread count of 3, because only two comments came in the page.
        assertEquals("Hi there ", dialog.getLastMsgText());

        // Facebook's token answer, here without its "&expires=..." part.
        HttpServer graph = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Any request under /facebook/ gets the same body, whatever its query.
        graph.createContext("/facebook/", exchange -> {
            // 16 is the byte length of "access_token=abc", so the declared length matches what is
            // written.
            exchange.sendResponseHeaders(200, 16);
            exchange.getResponseBody().write("access_token=abc".getBytes());
            exchange.close();
        });
        graph.start();
        // Port 0 lets the system choose a free port, and the property is read back here to build
        // the server address. It is cleared in finally so later tests don't inherit it.
        System.setProperty(Api.SERVER_SETTING, "http://127.0.0.1:" + graph.getAddress().getPort());
        try {
            new FacebookHelper(Robolectric.setupActivity(Activity.class))
                    .onActivityResult(9003, Activity.RESULT_OK, new Intent().putExtra("code", "c"));
            // The token is stored asynchronously, so the test polls for it instead of asserting at
            // once.
            waitFor(() -> "abc".equals(PrefTokenUtils.getFaceBookToken()));
        } finally {
            System.clearProperty(Api.SERVER_SETTING);
            graph.stop(0);
        }
    }

    @Test
    public void readLinkedInDialogMarksItsOwnMessageAndTheMergedOne() {
        LinkedDialog dialog = new Gson().fromJson("{\"id\":\"7\"}", LinkedDialog.class);
        dialog.addMergedMsgId("8");
        // Marking the dialog read must also cover the id added with addMergedMsgId, as the second
        // assertion checks.
        MessagingHelper.getInstance().setAlreadyReadLinkedMessage(null, dialog);
        assertTrue(MessagingHelper.getInstance().isLinkedMessageRead("7"));
        assertTrue(MessagingHelper.getInstance().isLinkedMessageRead("8"));
    }
}
