package ralvitor.connector.share;

import org.subethamail.smtp.AuthenticationHandler;
import org.subethamail.smtp.AuthenticationHandlerFactory;
import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.server.SMTPServer;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mail server on this machine for the tests and the start command (subethasmtp on loopback):
 * it takes an XOAUTH2 login and keeps every letter with the login it came with.
 */
public class MailStandIn {

    public static class Letter {
        public final String login;
        public final String from;
        public final String to;
        public final byte[] data;

        Letter(String login, String from, String to, byte[] data) {
            this.login = login;
            this.from = from;
            this.to = to;
            this.data = data;
        }
    }

    private final List<Letter> mLetters = new CopyOnWriteArrayList<>();
    private final SMTPServer mServer;

    private MailStandIn() {
        mServer = SMTPServer.port(0).bindAddress(InetAddress.getLoopbackAddress())
                .authenticationHandlerFactory(new AuthenticationHandlerFactory() {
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
                                String[] parts = clientInput.trim().split(" ");
                                mLogin = new String(Base64.getDecoder().decode(parts[parts.length - 1]),
                                        StandardCharsets.UTF_8);
                                return Optional.empty();
                            }

                            @Override
                            public Object getIdentity() {
                                return mLogin;
                            }
                        };
                    }
                })
                .messageHandler((context, from, to, data) -> mLetters.add(new Letter(
                        context.getAuthenticationHandler().map(h -> (String) h.getIdentity()).orElse(null),
                        from, to, data)))
                .build();
    }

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
}
