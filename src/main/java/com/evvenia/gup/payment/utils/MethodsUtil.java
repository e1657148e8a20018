/*
 * Builds the pay page addresses from the order extras of an Intent and the SDK's stored settings.
 * getPayUrl and getOverseaPayUrl both turn the extras into a query through orderQuery. orderQuery
 * sorts the extras by name, leaves out the page kind, and URL-encodes both names and values. The
 * oversea address also appends the stored language. getZTHTPayUrl instead reads a ready-made
 * address out of the JSON held in PayPlatformSdk's dcversion.
 */
package com.evvenia.gup.payment.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.utils.LanguageUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.TreeSet;

/**
 * The addresses of the pay pages, built from what the game gave.
 */
public class MethodsUtil {
    public static final String OVERSEA_PAY_PAGE = "https://sdk.ball.pay.quadania.com/oversea/index.html";

    /** The path and query after the default page address: the order's extras, URL-encoded. */
    public static String getPayUrl(Context context, Intent intent) {
        // With no extras, the result is "/index.html?" with nothing after the question mark.
        return "/index.html?" + orderQuery(intent);
    }

    /** The oversea page with the order of the activity's Intent and the forced language. */
    public static String getOverseaPayUrl(Context context) {
        // Outside an activity there is no order Intent, so the query is empty.
        Intent intent = context instanceof Activity ? ((Activity) context).getIntent() : new Intent();
        String query = orderQuery(intent);
        // The ampersand is added only when there is an order query: order_id=7 gives
        // …?order_id=7&lang=…, and no extras give …?lang=….
        return OVERSEA_PAY_PAGE + "?" + query + (query.isEmpty() ? "" : "&")
                + "lang=" + encode(ZTSharedPrefs.getString(context, LanguageUtils.KEY_LANGUAGE));
    }

    /** The ZTHT page: its address is "ztht_url" of PayPlatformSdk's dcversion JSON. */
    public static String getZTHTPayUrl() throws JSONException {
        // String.valueOf turns a null dcversion into the text null, which is not a JSON object, so
        // a JSONException is thrown; a missing ztht_url key also throws.
        return new JSONObject(String.valueOf(PayPlatformSdk.getInstance().getDcversion())).getString("ztht_url");
    }

    /** Every extra but the page kind, by name, as name=value pairs. */
    private static String orderQuery(Intent intent) {
        Bundle extras = intent.getExtras();
        StringBuilder query = new StringBuilder();
        if (extras == null) {
            return "";
        }
        // The TreeSet sorts the keys, so the same extras always give the same query, whatever
        // order the Bundle keeps them in.
        for (String key : new TreeSet<String>(extras.keySet())) {
            if (ConstantsUtil.GIANT_PAY_TYPE.equals(key)) {
                continue;
            }
            // Values go through String.valueOf, so an int extra of 10 becomes 10 and a null value
            // becomes the text null. Spaces encode as +, so "60 gems" becomes 60+gems.
            query.append(query.length() == 0 ? "" : "&").append(encode(key)).append('=')
                    .append(encode(String.valueOf(extras.get(key))));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this line is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
