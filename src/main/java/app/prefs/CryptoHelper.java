/*
 * Derives AES keys from a secret string, decrypts Base64-stored values, and hashes and checks the
 * mPIN. decrypt accepts either "iv:ciphertext" or bare ciphertext, and pinMatches accepts either
 * "salt:hash" or the plain PIN, so values saved in both shapes keep working. Failures in decrypt
 * surface as GeneralSecurityException, while pinHash turns its checked exception into
 * IllegalStateException.
 */
package app.prefs;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES key behind AppUtils.encryptString, the decryption that undoes it, and the mPIN's hash.
 */
public class CryptoHelper {
    /** The IV of values saved without one in front of them. */
    public static final byte[] IV = new byte[16];

    /** An AES-256 key: the SHA-256 digest of the secret. */
    public static SecretKeySpec generateKey(String secure) throws GeneralSecurityException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        // A secret of any length yields a 32-byte key, because SHA-256 always produces 32 bytes.
        byte[] key = digest.digest(secure.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }

    /** Reads "iv:ciphertext"; a value without an IV in front was written with the zero IV. */
    public static String decrypt(String secure, String text) throws GeneralSecurityException {
        try {
            int split = text.indexOf(':');
            // When split is -1, substring(split + 1) below starts at 0, so the whole text is
            // treated as ciphertext.
            byte[] iv = split < 0 ? IV : Base64.decode(text.substring(0, split), Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, generateKey(secure), new IvParameterSpec(iv));
            return new String(cipher.doFinal(Base64.decode(text.substring(split + 1), Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /** A salted PBKDF2 hash of the mPIN, saved as "salt:hash". */
    public static String hashPin(String pin) {
        // A fresh random salt on each call means hashing the same PIN twice gives different
        // strings, so compare them only through pinMatches.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + pinHash(pin, salt);
    }

    /** Whether pin is the saved mPIN; one saved without a salt in front is the mPIN as typed. */
    public static boolean pinMatches(String pin, String saved) {
        int split = saved.indexOf(':');
        if (split < 0) {
            return pin.equals(saved);
        }
        // Recomputes the hash with the saved salt and compares the two Base64 strings.
        return pinHash(pin, Base64.decode(saved.substring(0, split), Base64.NO_WRAP)).equals(saved.substring(split + 1));
    }

    private static String pinHash(String pin, byte[] salt) {
        try {
            // 10000 iterations and a 256-bit output. Changing either one makes every saved hash
            // stop matching.
            PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), salt, 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
