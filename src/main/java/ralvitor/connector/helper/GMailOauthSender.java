package ralvitor.connector.helper;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import ralvitor.connector.fragment.IEmailStatus;
import ralvitor.connector.model.Profile;
import ralvitor.core.utils.StringUtils;

/**
 * Sends a letter from the user's Gmail address over SMTP with JavaMail, signed in with the
 * account's OAuth2 token (AUTH XOAUTH2). The card goes along as a vCard attachment. The work runs
 * on a thread of its own; the result comes back to the IEmailStatus on the main thread.
 */
public class GMailOauthSender {

    /**
     * The one setting (a system property) that points the letters at another mail server,
     * "host:port", for example "127.0.0.1:2525". The connection switches to TLS with STARTTLS
     * when the server offers it.
     */
    public static final String SMTP_SETTING = "ralvitor.connector.smtp";

    private static final String GMAIL_SMTP = "smtp.gmail.com:587";
    private static final String TIMEOUT = "30000";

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
                    send(subject, body, user, oauthToken, recipient, profile);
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

    private static void send(String subject, String body, String user, String token, String recipient,
                             Profile profile) throws Exception {
        String server = System.getProperty(SMTP_SETTING);
        if (StringUtils.isEmpty(server)) {
            server = GMAIL_SMTP;
        }
        int colon = server.lastIndexOf(':');
        Properties props = new Properties();
        props.put("mail.smtp.host", server.substring(0, colon));
        props.put("mail.smtp.port", server.substring(colon + 1));
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
        props.put("mail.smtp.connectiontimeout", TIMEOUT);
        props.put("mail.smtp.timeout", TIMEOUT);

        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(user));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        MimeMultipart letter = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body, "UTF-8");
        // Base64 keeps the text's own line ends
        text.setHeader("Content-Transfer-Encoding", "base64");
        letter.addBodyPart(text);
        if (profile != null) {
            MimeBodyPart card = new MimeBodyPart();
            card.setDataHandler(new DataHandler(new ByteArrayDataSource(VCardHelper.generateVCard(profile),
                    "text/x-vcard; charset=UTF-8")));
            card.setFileName("card.vcf");
            letter.addBodyPart(card);
        }
        message.setContent(letter);
        Transport.send(message, user, token);
    }
}
