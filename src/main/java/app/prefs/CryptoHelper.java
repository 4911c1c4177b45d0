package app.prefs;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES key behind AppUtils.encryptString, and the decryption that undoes it.
 */
public class CryptoHelper {
    /** The IV of values saved without one in front of them. */
    public static final byte[] IV = new byte[16];

    /** An AES-256 key: the SHA-256 digest of the secret. */
    public static SecretKeySpec generateKey(String secure) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] key = digest.digest(secure.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    /** Reads "iv:ciphertext"; a value without an IV in front was written with the zero IV. */
    public static String decrypt(String secure, String text) throws GeneralSecurityException {
        try {
            int split = text.indexOf(':');
            byte[] iv = split < 0 ? IV : Base64.decode(text.substring(0, split), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, generateKey(secure), new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.decode(text.substring(split + 1), Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
    }

}
