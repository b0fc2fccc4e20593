/*
 * Verifies a Base64 RSA signature over a purchase's signed data. A bad key is reported by
 * throwing, and a signature that fails for any reason is reported as false.
 */
package billing;

import android.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature (SHA1withRSA) against the app's public key.
 */
public class SignatureVerifier {
    /**
     * True only when signature, Base64, is signedData's signature by the key's owner. A key that
     * is not an RSA public key throws IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        PublicKey key;
        try {
            // Android's Base64.decode throws IllegalArgumentException on malformed input, so a
            // badly encoded key takes the same IOException path as a key KeyFactory rejects.
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("Invalid key specification: " + e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // Signed data is hashed as its UTF-8 bytes, so the caller must pass exactly the string
            // that was signed.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A malformed signature string or a verify failure returns false instead of throwing,
            // so callers only handle IOException for a bad key.
            return false;
        }
    }
}
