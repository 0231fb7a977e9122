// Not part of Play Billing: the stand-in store behind the BillingClient stand-in. It keeps the purchases owned in
// the app's private prefs (file "billing_stand_in"). It answers unpaid; only a test's own call to setPaysForTest
// makes purchase flows pay.
package com.android.billingclient.api;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class StandInStore {
    private StandInStore() {
    }

    /** Test hook: while set, a launched purchase flow pays for the requested sku instead of being cancelled. */
    public static void setPaysForTest(Context context, boolean pays) {
        prefs(context).edit().putBoolean("pays", pays).commit();
    }

    static boolean pays(Context context) {
        return prefs(context).getBoolean("pays", false);
    }

    static List<Purchase> owned(Context context, String skuType) {
        List<Purchase> purchases = new ArrayList<Purchase>();
        try {
            JSONArray owned = ownedArray(context);
            for (int i = 0; i < owned.length(); i++) {
                JSONObject entry = owned.getJSONObject(i);
                if (entry.getString("type").equals(skuType)) {
                    purchases.add(new Purchase(entry.getString("json"), ""));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return purchases;
    }

    static boolean owns(Context context, String sku) {
        try {
            JSONArray owned = ownedArray(context);
            for (int i = 0; i < owned.length(); i++) {
                if (new JSONObject(owned.getJSONObject(i).getString("json")).getString("productId").equals(sku)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** Records a paid purchase of the sku: a new order number, a new token, the time now. The store has no key, so
     *  the signature is empty. */
    static Purchase buy(Context context, String sku, String skuType) {
        SharedPreferences prefs = prefs(context);
        int order = prefs.getInt("orders", 0) + 1;
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", String.format(Locale.US, "GPA.0000-0000-0000-%05d", order))
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("quantity", 1)
                    .put("acknowledged", false);
            JSONArray owned = ownedArray(context);
            owned.put(new JSONObject().put("type", skuType).put("json", json.toString()));
            prefs.edit().putInt("orders", order).putString("owned", owned.toString()).commit();
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Removes the purchase with that token; false when none is owned. */
    static boolean consume(Context context, String purchaseToken) {
        try {
            JSONArray owned = ownedArray(context);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < owned.length(); i++) {
                JSONObject entry = owned.getJSONObject(i);
                if (!new JSONObject(entry.getString("json")).getString("purchaseToken").equals(purchaseToken)) {
                    kept.put(entry);
                }
            }
            if (kept.length() == owned.length()) {
                return false;
            }
            prefs(context).edit().putString("owned", kept.toString()).commit();
            return true;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray ownedArray(Context context) throws JSONException {
        return new JSONArray(prefs(context).getString("owned", "[]"));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE);
    }
}
