package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Play Billing's client: no store can be reached here. It connects at once, answers
 * product details from its own catalogue, and answers unpaid: no purchases, and a purchase flow
 * ends cancelled. Only a test's own call to setTestPurchases changes those answers.
 */
public class BillingClient {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    private static final String[] CATALOGUE = {
            "{\"productId\":\"month\",\"type\":\"subs\",\"price\":\"$2.99\",\"price_amount_micros\":2990000,\"price_currency_code\":\"USD\",\"title\":\"Monthly\",\"description\":\"All reports, one month\"}",
            "{\"productId\":\"year\",\"type\":\"subs\",\"price\":\"$19.99\",\"price_amount_micros\":19990000,\"price_currency_code\":\"USD\",\"title\":\"Yearly\",\"description\":\"All reports, one year\"}"};
    private static List<Purchase> testPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the purchases the stand-in answers with from now on. */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = new ArrayList<>(purchases);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepts a missing listener, whereas Play Billing's build() throws an
         * IllegalArgumentException without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Answers at once on the caller's thread; the real client binds to the Play Store service
        // and calls back later.
        stateListener.onBillingSetupFinished(OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(testPurchases));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String json : CATALOGUE) {
            SkuDetails sku = new SkuDetails(json);
            if (params.getSkusList().contains(sku.getSku()) && sku.getType().equals(params.getSkuType())) {
                details.add(sku);
            }
        }
        responseListener.onSkuDetailsResponse(OK, details);
    }

    /**
     * Opens no purchase screen and reports through the listener before returning; the real flow
     * shows Google Play's purchase dialog.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (Purchase purchase : testPurchases) {
            if (purchase.getSku().equals(params.getSku())) {
                bought.add(purchase);
            }
        }
        if (bought.isEmpty()) {
            listener.onPurchasesUpdated(USER_CANCELED, null);
            return USER_CANCELED;
        }
        listener.onPurchasesUpdated(OK, bought);
        return OK;
    }
}
