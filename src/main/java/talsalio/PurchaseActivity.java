/*
 * Shows a subscription screen with an auto-scrolling image carousel and two plan buttons, and runs
 * the Play Billing purchase flow. onCreate builds the billing client and connects it. Once setup
 * reports OK, queryProducts fetches the "month" and "year" subscription SKUs, which fill
 * plansByPeriod and the two price labels. A plan click records selectedPeriod and launches the
 * billing flow; the result comes back through onPurchasesUpdated, which passes matching purchases
 * to handlePurchase. A purchase whose signature verifies sets the subscribed flag in the encrypted
 * preferences and closes the screen.
 */
package talsalio;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.followertracker.analyzer.R;
import com.rd.PageIndicatorView;

import billing.SignatureVerifier;
import billing.SubscriptionPlan;
import instagram.Base64Decoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Plans built from SKU details responses; queryProducts replaces it with an empty list before
     * each new query.
     */
    private List<SubscriptionPlan> skuList;
    /**
     * Drawable resources shown by the carousel, one page per entry; ImagePagerAdapter.getCount
     * returns this array's length.
     */
    int[] scrollImages = new int[]{R.mipmap.scrol1, R.mipmap.scrol2, R.mipmap.scrol3};
    /**
     * Keyed by "month" or "year". It stays null until a SKU details response with at least one
     * result arrives.
     */
    HashMap<String, SubscriptionPlan> plansByPeriod;
    /**
     * selectedPeriod is written by the last plan click and decides which purchases
     * onPurchasesUpdated handles. purchaseData and purchaseSignature hold the JSON and signature
     * of the last verified purchase.
     */
    String selectedPeriod, purchaseData, purchaseSignature;
    BillingClient billingClient;
    LinearLayout monthLayout, yearLayout;
    AutoScrollViewPager viewPager;
    PageIndicatorView indicator;
    ROBOTOTextView monthPriceText, yearPriceText;
    EncryptedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView, because the framework rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_purchase);

        // handlePurchase writes the subscription flag into this preferences store.
        prefs = new EncryptedPreferences(this, Base64Decoder.decode("SUdEQVRB"),
                Base64Decoder.decode("RGhhbnVTSEAyMzExMTc="), true);


        monthLayout = (LinearLayout) findViewById(R.id.subscriptionlayfree);
        monthPriceText = (ROBOTOTextView) findViewById(R.id.arialBoldTextView11);
        yearLayout = (LinearLayout) findViewById(R.id.subscriptionlay);
        yearPriceText = (ROBOTOTextView) findViewById(R.id.price_anul);
        ROBOTOBoldTextView titleText = (ROBOTOBoldTextView) findViewById(R.id.title);
        titleText.setText("Become Subscriber to Unlock all");
        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        indicator = (PageIndicatorView) findViewById(R.id.indicator);

        viewPager.startAutoScroll(2500);
        viewPager.setAdapter(new ImagePagerAdapter(this));

        // A failure while building or connecting is only printed. billingClient may then be null,
        // and the plan handlers swallow the resulting exceptions.
        try {
            billingClient = BillingClient.newBuilder(PurchaseActivity.this)
                    .setListener(this)
                    .build();
            connectBilling();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // selectedPeriod is set before the flow starts so that onPurchasesUpdated can match the
        // result. If plansByPeriod is still null or has no "month" entry, the NullPointerException
        // is caught and no flow starts.
        monthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    selectedPeriod = "month";
                    SubscriptionPlan productModel = plansByPeriod.get("month");
                    BillingFlowParams productDetailsParamsList = BillingFlowParams.newBuilder()
                            .setType(productModel.getType())
                            .setSku(productModel.getSku())
                            .build();
                    billingClient.launchBillingFlow(PurchaseActivity.this, productDetailsParamsList);
                } catch (Exception ignore) {

                }
            }
        });

        // Mirrors the month handler with the "year" plan and the same silent no-op when that plan
        // is not loaded.
        yearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    selectedPeriod = "year";
                    SubscriptionPlan productModel = plansByPeriod.get("year");
                    BillingFlowParams productDetailsParamsList = BillingFlowParams.newBuilder()
                            .setType(productModel.getType())
                            .setSku(productModel.getSku())
                            .build();
                    billingClient.launchBillingFlow(PurchaseActivity.this, productDetailsParamsList);
                } catch (Exception ignore) {

                }
            }
        });

    }

    /**
     * Opens the billing connection and queries products only when setup returns 0. Any other setup
     * code ends there with no retry. A disconnect calls this method again at once, with no delay
     * or limit on the attempts.
     */
    private void connectBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // 0 = OK
                if (billingResponseCode == 0) {
                    Log.e("Play Billing", "connected");
                    queryProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e("Play Billing", "conneectioin failed");
                connectBilling();
            }
        });
    }

    /**
     * Requests the "month" and "year" SKUs as "subs". The listener runs later and appends each
     * returned SkuDetails to the skuList field as a SubscriptionPlan. It then maps SKUs that equal
     * "month" or "year", ignoring case, into plansByPeriod. For example, a month price of "$4.99"
     * shows as "$4.99/Month".
     */
    public void queryProducts() {
        try {
            skuList = new ArrayList<SubscriptionPlan>();
            SkuDetailsResponseListener skuDetailsResponseListener =
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            // 0 = OK
                            if (responseCode == 0 && skuDetailsList != null) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    skuList.add(new SubscriptionPlan(
                                            skuDetails.getSku(),
                                            skuDetails.getType(),
                                            skuDetails.getPrice(),
                                            skuDetails.getPriceAmountMicros(),
                                            skuDetails.getPriceCurrencyCode(),
                                            skuDetails.getTitle(),
                                            skuDetails.getDescription()

                                    ));
                                }
                                // A new map replaces the old one only when the list is non-empty.
                                // An empty response leaves the previous map, or null, in place.
                                if (skuList.size() != 0) {
                                    plansByPeriod = new HashMap<String, SubscriptionPlan>();
                                    for (int i = 0; i < skuList.size(); i++) {

                                        // Each SKU is compared with both ids separately, so any
                                        // other SKU the response returns is ignored.
                                        if (skuList.get(i).getSku().equalsIgnoreCase("month")) {
                                            plansByPeriod.put("month", skuList.get(i));
                                            monthPriceText.setText(skuList.get(i).getPrice() + "/Month");

                                        }
                                        if (skuList.get(i).getSku().equalsIgnoreCase("year")) {
                                            plansByPeriod.put("year", skuList.get(i));
                                            yearPriceText.setText(skuList.get(i).getPrice() + "/Annually");

                                        }
                                    }
                                }


                            }
                        }
                    };
            // This local list of SKU ids hides the skuList field inside this method. The listener
            // above reads the field, not this list.
            List<String> skuList = new ArrayList<String>();
            skuList.add("month");
            skuList.add("year");
            SkuDetailsParams.Builder params =
                    SkuDetailsParams.newBuilder()
                            .setSkusList(skuList)
                            .setType("subs");
            billingClient.querySkuDetailsAsync(params.build(), skuDetailsResponseListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A code of 0 with a null list falls through to the generic error toast. Only purchases whose
     * getSku() equals selectedPeriod, ignoring case, are handled, and the rest are skipped.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // 0 = OK, 1 = user canceled
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getSku().equalsIgnoreCase(selectedPeriod)) {
                    handlePurchase(purchase);
                }
            }
        } else if (responseCode == 1) {
            Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Error Occurred", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a purchase whose signature verifies is stored: it sets the flag named by
     * LoginActivity.subscribedValue to true and finishes the activity. A failed check only logs
     * and leaves the screen open, and exceptions are printed.
     */
    private void handlePurchase(Purchase purchase) {
        try {
            if (verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
                purchaseData = purchase.getOriginalJson();
                purchaseSignature = purchase.getSignature();
                prefs.setBoolean(LoginActivity.subscribedValue, true);
                finish();
            } else {
                Log.e("Purchase Verification", "Failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to SignatureVerifier.verifyPurchase with the embedded Base64 public key. An
     * IOException there is logged and counted as a failed verification.
     */
    private boolean verifySignature(String signedData, String signature) {
        // Throws if the key literal still contains the marker text "CONSTRUCT_YOUR".
        if ("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgPX/JtAL7BS8X4mYqJr0NAO/h1OQEB9APXEYBcCNd3S4Uz119oKasKlUlmZ2T13YWu1P1uhni7IE/2OQimejojNiXFTIFl6nxbgmHMcX1KNRkPpHOp8Ke8qGStQECC/qkUR5W7vrJ1OmuTLJcHr8njoLwY6sB4NQu5YJJ/ivGmdyUCT/yyAV/IiyLEtXvgaxg4ZRcGIDKf7mYKM0hk7dOoiYN2G+oK75z4lCYRT4A8QLiHZjOK8OszNJFjwxcdK1XyZVayVuIdBJpGX8XjAUm8nNSFbgJtjfGfl6c5rN/syH/+zOC/GiTKiRbXC/XF8n83rfhOfK8rQCR/YKfn5fXwIDAQAB"
                .contains("CONSTRUCT_YOUR")) {
            throw new RuntimeException("Please update your app's public key at: "
                    + "BASE_64_ENCODED_PUBLIC_KEY");
        }
        try {
            return SignatureVerifier.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgPX/JtAL7BS8X4mYqJr0NAO/h1OQEB9APXEYBcCNd3S4Uz119oKasKlUlmZ2T13YWu1P1uhni7IE/2OQimejojNiXFTIFl6nxbgmHMcX1KNRkPpHOp8Ke8qGStQECC/qkUR5W7vrJ1OmuTLJcHr8njoLwY6sB4NQu5YJJ/ivGmdyUCT/yyAV/IiyLEtXvgaxg4ZRcGIDKf7mYKM0hk7dOoiYN2G+oK75z4lCYRT4A8QLiHZjOK8OszNJFjwxcdK1XyZVayVuIdBJpGX8XjAUm8nNSFbgJtjfGfl6c5rN/syH/+zOC/GiTKiRbXC/XF8n83rfhOfK8rQCR/YKfn5fXwIDAQAB",
                    signedData, signature);
        } catch (IOException e) {
            Log.e("PurchaseActivity", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Declared as an inner class so that it can read the activity's scrollImages. Its inflater
     * comes from the activity's getSystemService, not from the context passed in.
     */
    class ImagePagerAdapter extends PagerAdapter {
        Context context;
        LayoutInflater inflater;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return scrollImages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough. The cast requires the root of pager_eachitem to be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The view is inflated without attaching, so the explicit addView below adds it to the
            // container exactly once.
            View view = inflater.inflate(R.layout.pager_eachitem, container, false);
            ImageView imageView = view.findViewById(R.id.imageView5);
            // position runs from 0 to getCount() - 1, which is 0 to 2 for the three images.
            imageView.setBackgroundResource(scrollImages[position]);
            container.addView(view);
            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same root view that instantiateItem added; this cast also assumes a
            // LinearLayout root.
            container.removeView((LinearLayout) object);

        }
    }


}
