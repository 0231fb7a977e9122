/*
 * Wraps a Play Billing client for one activity. The constructor builds the client with this class
 * as its purchase listener and connects. On success it reports setup finished, then queries owned
 * in-app purchases followed by subscriptions and sends the combined list to onPurchasesUpdated.
 * initiatePurchaseFlow and consumeAsync go through executeServiceRequest. That method runs them at
 * once when connected, reconnects first when not, and does nothing after destroy.
 * mIsServiceConnected, and the nulling of mBillingClient in destroy, are the shared state that
 * requests and several callbacks check.
 */
package net.obdefen.util.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Google Play 課金 (BillingClient) との接続をまとめるクラス。
 * 接続できたら onBillingClientSetupFinished を呼び、続けて所有済みの購入 (INAPP と SUBS) を
 * onPurchasesUpdated で渡す。購入フローで買われた購入も onPurchasesUpdated で渡す。
 * コールバックはすべてメインスレッドで呼ばれる。
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    /** 課金の結果を受け取るリスナー */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int result);
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    /**
     * True only between a successful setup and a disconnect or destroy; executeServiceRequest uses
     * it to decide whether to reconnect.
     */
    private boolean mIsServiceConnected = false;

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // The library refuses to build the client without enablePendingPurchases, so that call
        // must stay in this chain.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();

        // 接続できたらセットアップ完了を通知し、所有済みの購入を問い合わせる
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // The flag is set before this runnable runs, so queryPurchases goes straight to
                // the client without a second connect.
                mBillingUpdatesListener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /** 購入フローの結果。支払われた購入だけをリスナーに渡す(キャンセル等は何もしない) */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Every purchase in the list is passed on as a copy, whatever its purchase state. A non-OK
        // code or a null list, such as a user cancel, is only logged.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(new ArrayList<Purchase>(purchases));
        } else {
            Log.i(TAG, "onPurchasesUpdated: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }

    /** 購入フローを開始する */
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // Details are fetched for the single sku first because launchBillingFlow needs a
                // SkuDetails object; the first entry returned is used.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(skuId)).setType(billingType).build();
                mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // destroy may have nulled mBillingClient while the query was in flight; an
                        // empty or failed reply is only logged.
                        if (mBillingClient == null || billingResult.getResponseCode() != BillingResponseCode.OK
                                || skuDetailsList == null || skuDetailsList.isEmpty()) {
                            Log.w(TAG, "no sku details for " + skuId);
                            return;
                        }
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0)).build();
                        mBillingClient.launchBillingFlow(mActivity, flowParams);
                    }
                });
            }
        });
    }

    /** 購入を消費する。結果は onConsumeFinished で返す */
    public void consumeAsync(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String token) {
                        // The listener gets the token and the raw response code for failures too,
                        // so it must check the code before granting anything.
                        mBillingUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode());
                    }
                });
            }
        });
    }

    /** 所有済みの購入 (INAPP と SUBS) をまとめてリスナーに渡す */
    private void queryPurchases() {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                // In-app purchases are queried first and subscriptions inside its callback, so the
                // listener gets one list; if the in-app query fails, nothing is delivered.
                mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> inappPurchases) {
                        if (billingResult.getResponseCode() != BillingResponseCode.OK || mBillingClient == null) {
                            Log.w(TAG, "queryPurchases: " + billingResult.getResponseCode());
                            return;
                        }
                        final List<Purchase> purchases = new ArrayList<Purchase>(inappPurchases);
                        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> subsPurchases) {
                                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                    // A failed subscription query still delivers the in-app
                                    // results: two owned items and a SUBS error give a list of
                                    // two.
                                    purchases.addAll(subsPurchases);
                                }
                                mBillingUpdatesListener.onPurchasesUpdated(purchases);
                            }
                        });
                    }
                });
            }
        });
    }

    /** BillingClientとの接続を解除する */
    public void destroy() {
        // Nulling the client makes later requests do nothing and lets in-flight callbacks that
        // check for null stop early.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
        mIsServiceConnected = false;
    }

    private void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On any non-OK result the runnable is dropped and the flag stays false, so the
                // next request tries to connect again.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag changes; reconnection waits until the next executeServiceRequest.
                mIsServiceConnected = false;
            }
        });
    }

    // 接続済みならすぐ実行し、切れていれば接続し直してから実行する(destroy後は何もしない)
    private void executeServiceRequest(Runnable runnable) {
        if (mBillingClient == null) {
            return;
        }
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // Each reconnect carries only this one runnable, so two requests made while
            // disconnected start two connection attempts.
            startServiceConnection(runnable);
        }
    }
}
