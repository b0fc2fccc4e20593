/*
 * Checks PurchaseActivity's prices and auto-scrolling pager, whether the purchases BillingClient
 * reports set the subscription flag under LoginActivity.subscribedValue, and
 * SignatureVerifier.verifyPurchase. BillingClient.setTestPurchases chooses which purchases the
 * billing client reports. The verifier test signs with a freshly generated RSA pair, so the
 * expected results do not depend on any stored key.
 */
package talsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.followertracker.analyzer.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;

import billing.SignatureVerifier;

/** The purchase screen, the subscription check behind it and the signature check. */
public class PurchaseActivityTest extends AppTestBase {
    static PurchaseActivity open() {
        return Robolectric.buildActivity(PurchaseActivity.class).setup().get();
    }

    @Test
    public void pricesFromBillingPagesScrollAndACancelledFlowSaysSo() {
        PurchaseActivity purchase = open();
        assertEquals("$2.99/Month", ((TextView) purchase.findViewById(R.id.arialBoldTextView11)).getText().toString());
        assertEquals("$19.99/Annually", ((TextView) purchase.findViewById(R.id.price_anul)).getText().toString());
        ViewPager pager = purchase.findViewById(R.id.view_pager);
        // After 2500 ms the pager has moved to page 1, and after another 5000 ms it has wrapped
        // back to page 0.
        idleFor(2500);
        assertEquals(1, pager.getCurrentItem());
        idleFor(5000);
        assertEquals(0, pager.getCurrentItem());

        // Tapping the subscription layout ends in a cancelled flow here, which is reported by
        // toast.
        purchase.findViewById(R.id.subscriptionlay).performClick();
        assertEquals("Cancelled", lastToast());
    }

    @Test
    public void aPurchaseWhoseSignatureDoesNotVerifyStoresNoSubscription() throws Exception {
        // A month purchase whose signature string does not verify: the screen must neither store
        // the subscription nor finish.
        BillingClient.setTestPurchases(Arrays.asList(new Purchase("{\"productId\":\"month\",\"autoRenewing\":true}", "c2lnbmF0dXJl")));
        PurchaseActivity purchase = open();
        purchase.findViewById(R.id.subscriptionlayfree).performClick();
        assertFalse(store().getBoolean(LoginActivity.subscribedValue));
        assertFalse(purchase.isFinishing());
    }

    @Test
    public void billingDecidesTheSubscriptionOnceSubFirstIsSet() throws Exception {
        // With subFirst set and no purchase reported, starting HomeActivity leaves the flag false.
        store().setBoolean("subFirst", true);
        Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("type", "visitor")).setup();
        assertFalse(store().getBoolean(LoginActivity.subscribedValue));

        // Once a year purchase is reported, the next start of HomeActivity sets the flag.
        BillingClient.setTestPurchases(Arrays.asList(new Purchase("{\"productId\":\"year\",\"autoRenewing\":true}", "")));
        Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("type", "visitor")).setup();
        assertTrue(store().getBoolean(LoginActivity.subscribedValue));
    }

    @Test
    public void signatureVerifierAcceptsOnlyTheKeysOwnSignature() throws Exception {
        // A fresh 1024-bit RSA pair signs the exact JSON text with SHA1withRSA. The signature and
        // public key are base64 with NO_WRAP, so no line breaks enter either string.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("{\"productId\":\"month\"}".getBytes("UTF-8"));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(SignatureVerifier.verifyPurchase(key, "{\"productId\":\"month\"}", signature));
        // The same signature over different text must fail.
        assertFalse(SignatureVerifier.verifyPurchase(key, "{\"productId\":\"year\"}", signature));
        try {
            // A key string that is not a valid key makes verifyPurchase throw IOException instead
            // of returning false.
            SignatureVerifier.verifyPurchase("bm90IGEga2V5", "{}", signature);
            throw new AssertionError("not a key");
        } catch (IOException expected) {
        }
    }
}
