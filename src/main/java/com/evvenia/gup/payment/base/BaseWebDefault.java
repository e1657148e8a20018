/*
 * A fragment that shows the pay page in a WebView and lets the page's JavaScript drive the pay
 * result. On attach it registers its activity as the page that a report closes. The page then
 * calls setPayState to record a state and closePay to report it, with a message, through
 * PayPlatformSdk. Build it with create, since onCreateView reads the address from the arguments
 * create sets.
 */
package com.evvenia.gup.payment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.evvenia.gup.payment.api.PayPlatformSdk;

/**
 * The pay page: a WebView that loads the page address. The page talks to the SDK through the
 * JavaScript object "GiantPay": setPayState(state) and closePay(msg).
 */
public class BaseWebDefault extends Fragment {
    public static final String JS_OBJECT = "GiantPay";
    private static final String ARG_URL = "url";

    private WebView webView;

    public static BaseWebDefault create(String url) {
        BaseWebDefault fragment = new BaseWebDefault();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity; once attached, it is the hosting activity.
        PayPlatformSdk.getInstance().setPayPage((Activity) context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        // JavaScript is switched on so the page can call the GiantPay object added below.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this view instead of handing links to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new PayJsObject(), JS_OBJECT);
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    public WebView getWebView() {
        return webView;
    }

    /** What the pay page calls. */
    public static class PayJsObject {
        @JavascriptInterface
        public void setPayState(int state) {
            // Only stores the state; nothing is reported until closePay is called.
            PayPlatformSdk.getInstance().setCurrentState(state);
        }

        /** Reports the current state with the message and closes the page. */
        @JavascriptInterface
        public void closePay(String msg) {
            // Reports the state last set, or 50 if none was set; the two-argument callback always
            // asks for the page to be closed.
            PayPlatformSdk.getInstance().callback(msg, PayPlatformSdk.getInstance().getCurrentState());
        }
    }
}
