// Stand-in for Google Play Billing: answers unpaid; lists details only for SKUs a test's own call
// offered (offerForTest, with the title and price it gives), none otherwise; a launched purchase flow
// stays pending until a test's call completes it, and the purchases are kept for the process, as the
// store keeps them for the user.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /** Clients that are connected now; a test's completePurchaseFlowForTest reaches these. */
    private static final List<BillingClient> connectedClients = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** What was bought through a test's call, in this process. */
    private static final List<Purchase> purchases = new ArrayList<>();
    /** What a test's call offered, by sku; the store lists nothing else. */
    private static final Map<String, SkuDetails> offered = new LinkedHashMap<>();
    private boolean ready;
    private String pendingSku;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Connects at once; the listener hears OK on the main thread, as after a real bind. */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        if (!connectedClients.contains(this)) connectedClients.add(this);
        mainHandler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public void endConnection() {
        ready = false;
        pendingSku = null;
        connectedClients.remove(this);
    }

    public boolean isReady() {
        return ready;
    }

    /** Lists what was bought through a test's call; nothing otherwise. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(purchases));
    }

    /** Details for each SKU asked that a test's call offered; an empty list when none was. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final int code = ready ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
        final List<SkuDetails> details = new ArrayList<>();
        if (ready) params.skusList.forEach(sku -> {
            if (offered.containsKey(sku)) details.add(offered.get(sku));
        });
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(code, details));
    }

    /** Opens no store screen; the flow waits until a test completes it. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResponse.SERVICE_DISCONNECTED;
        pendingSku = params.getSku();
        return BillingResponse.OK;
    }

    /** Test only: the store lists this SKU from now on, with the given title and price. */
    public static void offerForTest(String sku, String title, String price) {
        offered.put(sku, new SkuDetails(sku, title, price));
    }

    /**
     * Test only: completes the purchase flow each connected client launched, as if the user paid,
     * and tells its PurchasesUpdatedListener. Nothing else ever completes a purchase.
     */
    public static void completePurchaseFlowForTest() {
        for (BillingClient client : new ArrayList<>(connectedClients)) {
            if (client.pendingSku == null) continue;
            Purchase purchase = new Purchase(client.pendingSku);
            client.pendingSku = null;
            purchases.add(purchase);
            List<Purchase> updated = new ArrayList<>();
            updated.add(purchase);
            client.listener.onPurchasesUpdated(BillingResponse.OK, updated);
        }
    }
}
