// Stand-in for Play Billing's BillingClient (4.x API). There is no store here: it answers unpaid. Nothing is owned,
// and a purchase flow ends as cancelled by the user, unless a test has called StandInStore.setPaysForTest; then the
// flow buys the requested sku, which stays owned until it is consumed. Every answer comes on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean ended;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
        ended = true;
    }

    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onQueryPurchasesResponse(disconnected(), new ArrayList<Purchase>());
                    return;
                }
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""),
                        StandInStore.owned(context, skuType));
            }
        });
    }

    /** Describes each requested sku as a product of the requested type. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> details = new ArrayList<SkuDetails>();
                try {
                    for (String sku : params.getSkusList()) {
                        details.add(new SkuDetails(new JSONObject().put("productId", sku)
                                .put("type", params.getSkuType()).toString()));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onSkuDetailsResponse(new BillingResult(ready ? BillingResponseCode.OK
                        : BillingResponseCode.SERVICE_DISCONNECTED, ""), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final SkuDetails skuDetails = params.getSkuDetails();
        post(new Runnable() {
            @Override
            public void run() {
                if (StandInStore.owns(context, skuDetails.getSku())) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
                } else if (!StandInStore.pays(context)) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled."), null);
                } else {
                    Purchase purchase = StandInStore.buy(context, skuDetails.getSku(), skuDetails.getType());
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""),
                            Collections.singletonList(purchase));
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                        : StandInStore.consume(context, params.getPurchaseToken()) ? BillingResponseCode.OK
                        : BillingResponseCode.ITEM_NOT_OWNED;
                listener.onConsumeResponse(new BillingResult(code, ""), params.getPurchaseToken());
            }
        });
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
    }

    // Nothing is answered after endConnection.
    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ended) {
                    runnable.run();
                }
            }
        });
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
