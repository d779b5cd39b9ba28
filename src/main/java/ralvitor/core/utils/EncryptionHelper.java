/*
 * Turns strings into Base64 text and back using AES. getKey runs PBKDF2 with HMAC-SHA1 over the
 * fixed pass phrase and salt, with 1000 rounds, to get a 128-bit key. Every call, on every
 * install, therefore derives the same 16-byte key. encryptString and decryptString each derive it
 * again and must agree on the cipher mode and the Base64 flags.
 */
package ralvitor.core.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the backup records with AES under one key derived from the app's pass phrase, so that
 * every install of the app can read what another one stored.
 */
public class EncryptionHelper {

    private static final char[] PASS_PHRASE = "ralvitor.connector.backup".toCharArray();
    private static final byte[] SALT = "connector-salt".getBytes();

    private static SecretKey getKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] key = factory.generateSecret(new PBEKeySpec(PASS_PHRASE, SALT, 1000, 128)).getEncoded();
        return new SecretKeySpec(key, "AES");
    }

    public static String encryptString(String value) throws InvalidKeySpecException, UnsupportedEncodingException,
            NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException, BadPaddingException,
            IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, getKey());
        // A 5-byte UTF-8 value pads to one 16-byte block, which Base64 turns into 24 characters
        // with no line breaks.
        return Base64.encodeToString(cipher.doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String decryptString(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, getKey());
        // This throws on text that is not valid Base64 or that fails the padding check after
        // decryption.
        return new String(cipher.doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
    }
}
