package ralvitor.connector.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import ralvitor.connector.fragment.IEmailStatus;
import ralvitor.connector.model.Profile;
import ralvitor.core.utils.StringUtils;

/**
 * Sends a letter from the user's Gmail address over SMTP, signed in with the account's OAuth2
 * token (AUTH XOAUTH2). The card goes along as a vCard attachment. The work runs on a thread of
 * its own; the result comes back to the IEmailStatus on the main thread.
 */
public class GMailOauthSender {

    /**
     * The one setting (a system property) that points the letters at another mail server,
     * "host:port", for example "127.0.0.1:2525". Port 465 speaks SSL from the start; any other port
     * switches to TLS with STARTTLS, and only a server on this machine may go without it.
     */
    public static final String SMTP_SETTING = "ralvitor.connector.smtp";

    private static final String GMAIL_SMTP = "smtp.gmail.com:587";
    private static final int SSL_PORT = 465;
    private static final int TIMEOUT = 30000;
    private static final String CRLF = "\r\n";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset ASCII = Charset.forName("US-ASCII");

    public GMailOauthSender() {
    }

    public void sendMail(final String subject, final String body, final String user,
                         final String oauthToken, final String recipient,
                         final IEmailStatus listener, final Profile profile) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String letter = buildLetter(subject, body, user, recipient, profile);
                    send(letter, user, oauthToken, recipient);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.sendSuccess();
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.sendError(e);
                        }
                    });
                }
            }
        }, "GMailOauthSender").start();
    }

    private static String buildLetter(String subject, String body, String user, String recipient,
                                      Profile profile) {
        String boundary = "----=_card_" + System.currentTimeMillis();
        StringBuilder letter = new StringBuilder();
        letter.append("From: <").append(user).append('>').append(CRLF);
        letter.append("To: <").append(recipient).append('>').append(CRLF);
        letter.append("Subject: ").append(encodeHeader(subject)).append(CRLF);
        letter.append("Date: ")
                .append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date()))
                .append(CRLF);
        letter.append("MIME-Version: 1.0").append(CRLF);
        letter.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append('"').append(CRLF);
        letter.append(CRLF);

        letter.append("--").append(boundary).append(CRLF);
        letter.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
        letter.append("Content-Transfer-Encoding: base64").append(CRLF);
        letter.append(CRLF);
        letter.append(base64Lines(body.getBytes(UTF_8)));

        if (profile != null) {
            letter.append("--").append(boundary).append(CRLF);
            letter.append("Content-Type: text/x-vcard; charset=UTF-8; name=\"card.vcf\"").append(CRLF);
            letter.append("Content-Disposition: attachment; filename=\"card.vcf\"").append(CRLF);
            letter.append("Content-Transfer-Encoding: base64").append(CRLF);
            letter.append(CRLF);
            letter.append(base64Lines(VCardHelper.generateVCard(profile).getBytes(UTF_8)));
        }

        letter.append("--").append(boundary).append("--").append(CRLF);
        return letter.toString();
    }

    /**
     * A header text as it is when plain ASCII, otherwise as UTF-8 encoded words of at most 45
     * bytes each, folded onto lines of their own.
     */
    private static String encodeHeader(String text) {
        boolean ascii = true;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7E) {
                ascii = false;
                break;
            }
        }
        if (ascii) {
            return text;
        }
        StringBuilder encoded = new StringBuilder();
        int start = 0;
        while (start < text.length()) {
            int end = start;
            int bytes = 0;
            while (end < text.length()) {
                int next = Character.isHighSurrogate(text.charAt(end)) && end + 1 < text.length() ? end + 2 : end + 1;
                int size = text.substring(end, next).getBytes(UTF_8).length;
                if (bytes + size > 45 && end > start) {
                    break;
                }
                bytes += size;
                end = next;
            }
            if (encoded.length() > 0) {
                encoded.append(CRLF).append(' ');
            }
            encoded.append("=?UTF-8?B?")
                    .append(Base64.encodeToString(text.substring(start, end).getBytes(UTF_8), Base64.NO_WRAP))
                    .append("?=");
            start = end;
        }
        return encoded.toString();
    }

    private static String base64Lines(byte[] data) {
        String encoded = Base64.encodeToString(data, Base64.NO_WRAP);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < encoded.length(); i += 76) {
            lines.append(encoded, i, Math.min(encoded.length(), i + 76)).append(CRLF);
        }
        return lines.toString();
    }

    private static String xoauth2(String user, String token) {
        String login = "user=" + user + "\u0001auth=Bearer " + token + "\u0001\u0001";
        return Base64.encodeToString(login.getBytes(UTF_8), Base64.NO_WRAP);
    }

    private static void send(String letter, String user, String token, String recipient) throws IOException {
        String server = System.getProperty(SMTP_SETTING);
        if (StringUtils.isEmpty(server)) {
            server = GMAIL_SMTP;
        }
        int colon = server.lastIndexOf(':');
        String host = server.substring(0, colon);
        int port = Integer.parseInt(server.substring(colon + 1));

        SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
        Socket socket = port == SSL_PORT ? sslFactory.createSocket(host, port) : new Socket(host, port);
        try {
            socket.setSoTimeout(TIMEOUT);
            if (socket instanceof SSLSocket) {
                verifyHost((SSLSocket) socket, host);
            }
            Session session = new Session(socket);
            session.reply(220);
            List<String> extensions = session.command("EHLO localhost", 250);
            if (!(socket instanceof SSLSocket)) {
                if (offers(extensions, "STARTTLS")) {
                    session.command("STARTTLS", 220);
                    socket = sslFactory.createSocket(socket, host, port, true);
                    verifyHost((SSLSocket) socket, host);
                    session = new Session(socket);
                    session.command("EHLO localhost", 250);
                } else if (!socket.getInetAddress().isLoopbackAddress()) {
                    // The token must not travel in the clear
                    throw new IOException("The mail server " + server + " offers no STARTTLS");
                }
            }
            List<String> auth = session.command("AUTH XOAUTH2 " + xoauth2(user, token), 235, 334);
            if (auth == null) {
                // 334 carries the reason; the server ends the exchange after an empty line
                session.command("", 235);
            }
            session.command("MAIL FROM:<" + user + ">", 250);
            session.command("RCPT TO:<" + recipient + ">", 250, 251);
            session.command("DATA", 354);
            // A line that starts with a dot gets a second one, and a lone dot ends the letter
            String data = letter.replace(CRLF + ".", CRLF + "..");
            if (data.startsWith(".")) {
                data = "." + data;
            }
            session.command(data + ".", 250);
            session.command("QUIT", 221);
        } finally {
            socket.close();
        }
    }

    private static void verifyHost(SSLSocket socket, String host) throws IOException {
        socket.startHandshake();
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
            throw new SSLPeerUnverifiedException("The mail server's certificate is not for " + host);
        }
    }

    private static boolean offers(List<String> extensions, String name) {
        for (String line : extensions) {
            if (line.toUpperCase(Locale.US).startsWith(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Commands and replies of one SMTP connection.
     */
    private static class Session {
        private final BufferedReader mIn;
        private final OutputStream mOut;

        Session(Socket socket) throws IOException {
            mIn = new BufferedReader(new InputStreamReader(socket.getInputStream(), ASCII));
            mOut = socket.getOutputStream();
        }

        /**
         * Sends a command and reads its reply. Returns the reply's texts, or null when the code is
         * 334; throws on a code that is not expected.
         */
        List<String> command(String command, int... expected) throws IOException {
            mOut.write((command + CRLF).getBytes(UTF_8));
            mOut.flush();
            return reply(expected);
        }

        List<String> reply(int... expected) throws IOException {
            List<String> texts = new ArrayList<>();
            String line;
            do {
                line = mIn.readLine();
                if (line == null || line.length() < 3) {
                    throw new IOException("The mail server closed the connection");
                }
                texts.add(line.length() > 4 ? line.substring(4) : "");
            } while (line.length() > 3 && line.charAt(3) == '-');

            int code = Integer.parseInt(line.substring(0, 3));
            for (int ok : expected) {
                if (code == ok) {
                    return code == 334 ? null : texts;
                }
            }
            throw new IOException("The mail server answered " + line);
        }
    }
}
