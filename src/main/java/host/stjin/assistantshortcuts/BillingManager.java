/*
 * Wraps the Play Billing client for one activity and reports results to a BillingUpdatesListener.
 * The constructor builds the client with this object as its purchase listener and connects,
 * calling onBillingClientSetupFinished once the connection succeeds. The purchase query, the
 * purchase flow and consumption each go through executeServiceRequest, which runs the request at
 * once when connected and otherwise reconnects first. Purchase results, whether from a purchase
 * flow or from queryPurchases, pass through onPurchasesUpdated, which forwards them only on an OK
 * response. The isServiceConnected flag is the state shared between the connection callbacks and
 * executeServiceRequest.
 */
package host.stjin.assistantshortcuts;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

class BillingManager implements PurchasesUpdatedListener {

    private final BillingClient billingClient;
    private final Activity activity;
    private final BillingUpdatesListener billingUpdatesListener;
    /**
     * Set true only when setup reports OK and false when the service disconnects;
     * executeServiceRequest reads it to choose between running a request now or reconnecting
     * first.
     */
    private boolean isServiceConnected = false;

    private static final String TAG = "BillingManager";


    /**
     * Callbacks delivered to the owner: setup completion, each consume attempt with its token and
     * response code, and the purchase lists that arrived with an OK response.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);
    }


    BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        this.activity = activity;
        this.billingUpdatesListener = updatesListener;
        // setListener(this) routes every purchase result from the client into onPurchasesUpdated
        // below.
        this.billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // The setup callback runs only when the connection comes back OK, so
        // onBillingClientSetupFinished is never called if the first connection fails.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                updatesListener.onBillingClientSetupFinished();
            }
        });
    }

    /**
     * A setup result other than OK leaves the flag unchanged and drops executeOnSuccess, so a
     * request waiting on this connection is not run; null is accepted when nothing needs to run.
     */
    private void startServiceConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode(); {
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // On OK the list goes to the listener unchanged, so it may be null because the
                // parameter is @Nullable.
                billingUpdatesListener.onPurchasesUpdated(purchases);
            } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.i(TAG, "onPurchasesUpdated() – user cancelled the purchase flow – skipping");
            } else {
                Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
            }
        }
    }

    /**
     * When disconnected, the request becomes the success callback of a new connection attempt and
     * runs only if that attempt returns OK.
     */
    private void executeServiceRequest(final Runnable runnable) {
        if (isServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // The in-app result is the one passed on, so its response code decides whether
                // anything reaches the listener: if it fails, an OK subscription query is also
                // discarded.
                final Purchase.PurchasesResult inappQueryResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (areSubscriptionsSupported()) {
                    final Purchase.PurchasesResult subscriptionQueryResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    // Subscription purchases are added only when the subscription query itself
                    // returned OK; otherwise the in-app result goes on alone.
                    if (subscriptionQueryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Objects.requireNonNull(inappQueryResult.getPurchasesList()).addAll(Objects.requireNonNull(subscriptionQueryResult.getPurchasesList()));
                    }
                } else {
                    int responseCode = inappQueryResult.getResponseCode();
                }
                onQueryPurchasesFinished(inappQueryResult);
            }
        });
    }

    /**
     * Routes a successful query through onPurchasesUpdated, so queried purchases reach the
     * listener the same way as purchases from a purchase flow.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode() + ") was bad – quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    private boolean areSubscriptionsSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult);
        }
        // OK means subscriptions are supported; any other code is logged above and treated as
        // unsupported.
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Looks up the details of the single SKU as an in-app product, then launches the purchase flow
     * from them. The purchase outcome is not returned here; it arrives later through
     * onPurchasesUpdated.
     */
    void initiatePurchaseFlow(final String skuId) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                List<String> skuList = new ArrayList<>();
                skuList.add(skuId);

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Nothing to purchase if the query failed or the SKU is unknown
                        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                            return;
                        }

                        // The query asked for exactly one SKU, so the first entry is the one to
                        // buy.
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                        int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                    }
                });
            }
        };

        executeServiceRequest(purchaseFlowRequest);

    }

    /**
     * Consumption is asynchronous and reported through onConsumeFinished for every response,
     * successful or not, with the response code telling them apart.
     */
    void consumeAsync(final String purchaseToken) {
        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String outToken) {
                // Reports the token that was passed to consumeAsync, not outToken, so the listener
                // receives the same value it asked to consume.
                billingUpdatesListener.onConsumeFinished(purchaseToken, result.getResponseCode());
            }
        };

        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Create a new ConsumeParams object.
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                billingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

}
