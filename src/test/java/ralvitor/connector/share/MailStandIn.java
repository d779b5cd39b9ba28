/*
 * Runs a subethasmtp SMTP server on loopback at a port the system picks. It accepts XOAUTH2 logins
 * and keeps each received message as a Letter, together with the login it came with. start builds
 * and starts the server, getAddress gives "host:port" for the SMTP setting, and stop shuts it
 * down.
 */
package ralvitor.connector.share;

import org.subethamail.smtp.AuthenticationHandler;
import org.subethamail.smtp.AuthenticationHandlerFactory;
import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.server.SMTPServer;

import java.net.InetAddress;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mail server on loopback for the tests and the start command (subethasmtp): it takes an
 * XOAUTH2 login and keeps each letter with that login.
 */
public class MailStandIn implements AuthenticationHandlerFactory {

    public static class Letter {
        public String login, from, to;
        public byte[] data;
    }

    /**
     * A copy-on-write list, since the server's handler adds letters while the test thread reads
     * them.
     */
    private final List<Letter> mLetters = new CopyOnWriteArrayList<>();
    /**
     * Port 0 lets the system pick a free port; getAddress reads back the one allocated.
     */
    private final SMTPServer mServer = SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress())
            .authenticationHandlerFactory(this).messageHandler((context, from, to, data) -> {
                Letter letter = new Letter();
                // The login is read from the authentication handler of this message's own session.
                letter.login = (String) context.getAuthenticationHandler().get().getIdentity();
                letter.from = from;
                letter.to = to;
                letter.data = data;
                mLetters.add(letter);
            }).build();

    public static MailStandIn start() {
        MailStandIn mail = new MailStandIn();
        mail.mServer.start();
        return mail;
    }

    /** "host:port", the value of GMailOauthSender.SMTP_SETTING. */
    public String getAddress() {
        return InetAddress.getLoopbackAddress().getHostAddress() + ":" + mServer.getPortAllocated();
    }

    public List<Letter> getLetters() {
        return mLetters;
    }

    public void stop() {
        mServer.stop();
    }

    @Override
    public List<String> getAuthenticationMechanisms() {
        return Collections.singletonList("XOAUTH2");
    }

    @Override
    public AuthenticationHandler create() {
        return new AuthenticationHandler() {
            private String mLogin;

            @Override
            public Optional<String> auth(String clientInput, MessageContext context) {
                String[] words = clientInput.trim().split(" ");
                mLogin = new String(Base64.getDecoder().decode(words[words.length - 1]));
                // An empty result sends no further challenge, so the login is accepted as given.
                return Optional.empty();
            }

            @Override
            public Object getIdentity() {
                return mLogin;
            }
        };
    }
}
