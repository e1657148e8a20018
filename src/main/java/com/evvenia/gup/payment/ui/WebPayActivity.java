/*
 * Hosts a web payment page in a fragment and reports its outcome through PayPlatformSdk. onCreate
 * sets fullscreen and orientation, reads the pay type from the launching intent, builds the
 * fragment's URL from that type and sets the send flag and current state that onDestroy later
 * reports. When the window attaches, the same type and an optional "page_type" config choose
 * either a full-size window or a centred, dimmed, scaled one. Back presses step through the
 * WebView history first, then need a second press within two seconds to report the state, and a
 * new intent passes a payment status into the page's JavaScript.
 */
package com.evvenia.gup.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BaseWebDefault;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.evvenia.gup.payment.utils.MethodsUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.notchtools.ZTNotchTools;
import com.quadania.mobileappsdk.utils.LanguageUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class WebPayActivity extends FragmentActivity {

    private static final String TAG = "WebPayActivity";
    private WebView mWebView;
    private Fragment baseFragment;
    /**
     * These ratios are static and setViewWH overwrites all four on every call, so each instance
     * sees the values chosen by the most recent sizing.
     */
    public static float SCALE_W = 0.77f;
    public static float SCALE_H = 0.93f;
    public static float WVH_W = 1.987f;
    public static float WVH_H = 0.6425f;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // type is filled in by onCreate, which runs before the window attaches, so the default "0"
        // only stays when the intent carries no type.
        if ("0".equals(type)) {
            try {
                if (!TextUtils.isEmpty(PayPlatformSdk.getInstance().getDcversion())) {
                    JSONObject configJson = new JSONObject(PayPlatformSdk.getInstance().getDcversion());
                    String pageType = configJson.optString("page_type");
                    // Only a parsable JSON config whose page_type is exactly "1" keeps type "0" in
                    // the full-size window; any other value falls through to the centred one.
                    if (!TextUtils.isEmpty(pageType) && "1".equals(pageType)) {
                        initOldWindow();
                        return;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Reached when the config is empty, has another page_type, or fails to parse, since
            // the exception is swallowed above.
            initNewWindow();
        } else {
            initOldWindow();
        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i("GiantSdkBasePay", "Pay onRestoreInstanceState: ");
        // A restored instance closes itself at once instead of rebuilding the payment page from
        // saved state.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The mask covers both flags, so FLAG_FULLSCREEN is set and FLAG_FORCE_NOT_FULLSCREEN is
        // cleared in one call.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        try {
            //刘海屏适配
            ZTNotchTools.getFullScreenTools().fullScreenDontUseStatus(this);

        } catch (Throwable e) {

        }

        try {
            boolean ishor = PayPlatformSdk.getInstance().ismIsHorizontalScreen();
            try {

                // 过滤26的版本
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    if (ishor) {//sdk认为运行为横屏
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }
                    } else {//支持竖屏
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                type = getIntent().getStringExtra(ConstantsUtil.GIANT_PAY_TYPE);
            } catch (Throwable e) {

            }
            // Setting the send flag here makes onDestroy report the current state unless something
            // clears the flag first; 50 is the same status onNewIntent turns into "cancel".
            PayPlatformSdk.getInstance().setSendmessge(true);
            PayPlatformSdk.getInstance().setCurrentState(50);
            // Type "1" and "2" use ready-made URLs from MethodsUtil; any other type, including
            // null, appends the intent-based path to the fixed base URL.
            if ("1".equals(type)) {
                baseFragment = BaseWebDefault.create(MethodsUtil.getOverseaPayUrl(WebPayActivity.this));
            } else if ("2".equals(type)) {
                baseFragment = BaseWebDefault.create(MethodsUtil.getZTHTPayUrl());
            } else {
                baseFragment = BaseWebDefault.create("https://sdk.ball.pay.quadania.com/app" + MethodsUtil.getPayUrl(WebPayActivity.this, getIntent()));
            }
            // Replacing android.R.id.content makes the fragment the whole view, and it is added to
            // the back stack.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, baseFragment)
                    .addToBackStack(null)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while choosing or committing the page is reported with status 50.
            PayPlatformSdk.getInstance().callback("支付页面加载失败", 50);
        }
    }

    private void initOldWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Used for non-"0" types and for type "0" when page_type is "1".
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
    }

    /**
     * 获取屏幕尺寸；魅族 M1852 且 game_id 为 5078 时使用 getSize()，其余使用 getRealSize()。
     *
     * @param windowManager
     * @param point
     */
    private void setPoint(WindowManager windowManager, Point point) {

        // getRealSize counts the whole display, system bars included; older levels only have
        // getSize. The one device and game_id pair in the condition gets getSize even on newer
        // levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                if (TextUtils.equals("Meizu", Build.BRAND) && TextUtils.equals("M1852", Build.MODEL)
                        && TextUtils.equals(ZTSharedPrefs.getString(this, "game_id"), "5078")) {
                    windowManager.getDefaultDisplay().getSize(point);
                    return;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }
    }

    private void initNewWindow() {
        final Window window = getWindow();
        WindowManager wm = window.getWindowManager();
        Point point = new Point();

        setPoint(wm, point);

        // Clearing the decor padding lets the computed width and height be the visible size.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        try {
            setViewWH(point, lp);
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.5f;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(ResourceUtil.getDrawableId(this, "evvenia_pay_drawable_window_bg"));
            // Touches outside the centred window do not close the page.
            setFinishOnTouchOutside(false);
        } catch (Throwable t) {

        }
    }

    private void setViewWH(Point point, WindowManager.LayoutParams lp) {
        boolean ishor = PayPlatformSdk.getInstance().ismIsHorizontalScreen();

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ishor = IZTLibBase.getInstance().isLandscape();
        }

        GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebPayActivity:initNewWindow" + point.y + "---" + point.x);
        Point tempPoint = new Point();
        // The sort makes x the long side in landscape and the short side in portrait, whatever way
        // the display reports its size.
        if (ishor) {
            //横屏
            tempPoint.x = Math.max(point.x, point.y);
            tempPoint.y = Math.min(point.x, point.y);
        } else {
            tempPoint.x = Math.min(point.x, point.y);
            tempPoint.y = Math.max(point.x, point.y);
        }

        // game_id 为 5078 时使用另一组比例
        String currentGameId = ZTSharedPrefs.getString(this, "game_id");
        try {
            // game_id "5078" uses one scale and one aspect limit for both axes; every other id
            // restores the default four values.
            if (TextUtils.equals(currentGameId, "5078")) {
                SCALE_W = SCALE_H = 0.83f;
                WVH_W = WVH_H = 1.795f;
            } else {
                SCALE_H = 0.93f;
                SCALE_W = 0.77f;
                WVH_H = 0.6425f;
                WVH_W = 1.987f;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        //设置大小；
        lp.width = (int) (tempPoint.x * (tempPoint.x > tempPoint.y ? SCALE_W : SCALE_H));
        lp.height = (int) (tempPoint.y * (tempPoint.x > tempPoint.y ? SCALE_W : SCALE_H));

        // 按宽高比收缩，只缩小不放大
        float ratio = lp.width > lp.height ? WVH_W : WVH_H;
        // Continuing 1801x831: ratio 1.987 gives 831/1801*1.987 ≈ 0.917, so width becomes 1651;
        // the height line then uses the new width, 1651/831/1.987 ≈ 0.9999, so height becomes 830.
        lp.width = (int) (lp.width * Math.min(1.0f, (float) lp.height / lp.width * ratio));
        lp.height = (int) (lp.height * Math.min(1.0f, (float) lp.width / lp.height / ratio));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //设置语言
        super.attachBaseContext(LanguageUtils.updateLanguage(newBase));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onNewIntent-onNewIntent");
        // A missing extra gives -1, which like every status except 10, 60 and 50 ends up as
        // "failed".
        int status = intent.getIntExtra(ConstantsUtil.GIANT_PAY_STATUS, -1);
        try {
            if (baseFragment instanceof BaseWebDefault) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebPayActivity:onNewIntent-onNewIntent" + status);

                            String tradeStatus = "failed";
                            if (status == 10) {
                                tradeStatus = "done";
                            } else if (status == 60) {
                                tradeStatus = "doing";
                            } else if (status == 50) {
                                tradeStatus = "cancel";
                            }

                            mWebView = ((BaseWebDefault) baseFragment).getWebView();
                            // The page must define bridgeRedirect; the status goes in as the first
                            // argument and the second is left empty.
                            mWebView.loadUrl("javascript:bridgeRedirect('" + tradeStatus + "','')");
                        } catch (Throwable e) {

                        }
                    }
                });
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onConfigurationChanged-onConfigurationChanged");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onActivityResult-onActivityResult");
            // The result is handed by reflection to a fresh instance, built with an empty map and
            // this activity; any failure, such as the class not loading, is ignored.
            ReflectUtils.reflect("com.evvenia.gup.payment.lakala.LKLPaySdk").newInstance(new HashMap<String, String>(), this)
                    .method("onActivityResult", requestCode, resultCode, data);
        } catch (Throwable e) {

        }
    }

    private String type = "0";
    private long exitTime = 0;

    private void closeCurrentPage() {
        try {
            // exitTime starts at 0, so the first press always shows the toast; only a second press
            // within 2000 ms reports the current state.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, ResourceUtil.getStringForResName(this, "evvenia_pay_string_toast_back"), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                PayPlatformSdk.getInstance().callback("", PayPlatformSdk.getInstance().getCurrentState());
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebPayActivity:closeCurrentPage" + e.getMessage());
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断fragment是否是webview,如果是的需要处理返回webview上一个页面
        if (baseFragment instanceof BaseWebDefault) {
            mWebView = ((BaseWebDefault) baseFragment).getWebView();
        }
        // Only the back key is handled here; every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mWebView != null) {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        // After stepping back, if the WebView reports no earlier page left, the
                        // current state is reported while the page stays open.
                        if (!mWebView.canGoBack()) {
                            PayPlatformSdk.getInstance().callback("", PayPlatformSdk.getInstance().getCurrentState());
                        }
                        return true;
                    } else {
                        closeCurrentPage();
                        return true;
                    }
                } else {
                    // Without a WebView the back press is consumed and only the options menu is
                    // closed.
                    closeOptionsMenu();
                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebPayActivity:onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onStop-onStop");
    }

    @Override
    protected void onDestroy() {
        GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onDestroy-onDestroy");
        try {
            // The third argument false separates this report from the other callback calls; it
            // only happens while the send flag set in onCreate is still true.
            if (PayPlatformSdk.getInstance().isSendmessge()) {
                GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onDestroy-issendmsg");
                PayPlatformSdk.getInstance().callback("", PayPlatformSdk.getInstance().getCurrentState(), false);
            }
        } catch (Exception e) {
        }
        try {
            // The destroy call runs by reflection after the state report, and any exception from
            // it is ignored.
            ReflectUtils.reflect("com.evvenia.gup.payment.ali.AliPayInterceptor").method("destroy");
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
