/*
 * Stores strings and booleans in a private SharedPreferences file, encrypting every value with
 * AES/CBC and, if the constructor flag is set, also encrypting each entry name with AES/ECB. The
 * constructor builds three ciphers, and initCiphers initialises all of them from one SHA-256
 * digest of the password. Writes go from a public setter through encodeKey and encrypt to a
 * synchronous commit, and reads reverse this through decrypt. Failures from the crypto or encoding
 * calls come out as the unchecked CryptoException.
 */
package talsalio;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedPreferences {


    /**
     * Both CBC ciphers get the same key and IV, so decryptCipher can read back anything
     * encryptCipher wrote, including values from earlier runs using the same password.
     */
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;
    /**
     * ECB takes no IV, so the same entry name always encrypts to the same Base64 string, which is
     * what lets contains and getString find an entry by its plain name.
     */
    private final Cipher keyCipher;

    private final SharedPreferences prefs;

    private final boolean encryptKeys;

    public EncryptedPreferences(Context context, String name, String key, boolean encryptKeys) throws CryptoException {

        try {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            keyCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Must follow the three getInstance calls, because createIv reads the block size from
            // encryptCipher.
            initCiphers(key);
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            this.encryptKeys = encryptKeys;
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
    }


    /**
     * Callers must pass the same password each time for stored entries to stay readable.
     */
    protected void initCiphers(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {

        IvParameterSpec ivParameterSpec = createIv();
        SecretKeySpec key = createKey(password);

        encryptCipher.init(Cipher.ENCRYPT_MODE, key, ivParameterSpec);
        decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
        keyCipher.init(Cipher.ENCRYPT_MODE, key);
    }


    protected IvParameterSpec createIv() {
        final byte[] iv = new byte[encryptCipher.getBlockSize()];
        // The IV is the first block-size bytes of a fixed string; for AES that is 16 bytes.
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, encryptCipher.getBlockSize());
        return new IvParameterSpec(iv);
    }


    protected SecretKeySpec createKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // The 32-byte digest gives an AES-256 key.
        byte[] keyBytes = sha256(password);
        return new SecretKeySpec(keyBytes, "AES/CBC/PKCS5Padding");

    }


    protected byte[] sha256(String s) throws UnsupportedEncodingException, NoSuchAlgorithmException {

        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.reset();
        return digest.digest(s.getBytes("UTF-8"));
    }


    public void setString(String key, String value) {
        // A null value deletes the entry rather than storing anything.
        if (value == null) {
            prefs.edit().remove(encodeKey(key)).commit();
        } else {
            putEncrypted(encodeKey(key), value);
        }
    }

    public void setBoolean(String key, boolean value) {
        putEncryptedBoolean(encodeKey(key), value);
    }

    public void remove(String key) {
        prefs.edit().remove(encodeKey(key)).commit();
    }

    public void clearAll() {
        prefs.edit().clear().commit();
    }

    public String getString(String key) throws CryptoException {
        // Returns null when the entry is absent; the empty default on the next line is never used
        // after the contains check.
        if (prefs.contains(encodeKey(key))) {
            final String encryptedValue = prefs.getString(encodeKey(key), "");
            final String value = decrypt(encryptedValue);
            return value;
        } else {
            return null;
        }
    }

    public boolean getBoolean(String key) throws CryptoException {

        if (prefs.contains(encodeKey(key))) {
            final String b = decrypt(prefs.getString(encodeKey(key), ""));
            // Any stored text other than "true" in any letter case reads as false, as does an
            // absent entry.
            return b.equalsIgnoreCase("true");
        } else {
            return false;
        }
    }

    private String encodeKey(String k) {
        if (encryptKeys)
            return encrypt(k, keyCipher);
        else
            return k;
    }

    private void putEncrypted(String key, String value) throws CryptoException {
        final String s = encrypt(value, encryptCipher);
        prefs.edit().putString(key, s).commit();
    }

    private void putEncryptedBoolean(String key, boolean value) throws CryptoException {

        // Stores the boolean as the text "true" or "false".
        final String b = encrypt(value + "", encryptCipher);
        prefs.edit().putString(key, b).commit();
    }

    protected String encrypt(String value, Cipher cipher) throws CryptoException {

        byte[] encryptedBytes;
        try {
            encryptedBytes = doCipher(cipher, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }
        // NO_WRAP keeps the result on one line with no trailing newline, so an encoded name always
        // matches its earlier encoding.
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
    }


    protected String decrypt(String value) {

        // Wrong padding or a different password makes doFinal fail, which surfaces as
        // CryptoException.
        byte[] bytes = Base64.decode(value, Base64.NO_WRAP);
        byte[] decryptedBytes = doCipher(decryptCipher, bytes);

        try {
            return new String(decryptedBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new CryptoException(e);
        }

    }


    private static byte[] doCipher(Cipher cipher, byte[] value) throws CryptoException {

        try {
            // doFinal returns the cipher to its initialised state, so each shared Cipher can be
            // reused across calls.
            return cipher.doFinal(value);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }


    /**
     * Being unchecked, it passes through methods that do not declare it, such as setString.
     */
    public static class CryptoException extends RuntimeException {
        public CryptoException(Throwable t) {
            super(t);
        }

    }


}
