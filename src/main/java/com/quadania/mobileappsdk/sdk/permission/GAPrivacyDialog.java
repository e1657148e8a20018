/*
 * Shows a privacy consent dialog. onCreateView picks one of two layouts from a user-info flag,
 * lists the permissions named in a pipe-separated config value, and turns the policy phrases
 * inside resource strings into clickable links. Each link calls intentWeb, which builds a
 * rule-page address with channel and game parameters and an optional language part, then loads it
 * into a WebView inside an overlay panel; the panel's button blanks that view and hides the panel.
 * Agreeing needs the consent checkbox ticked when the layout has one, records consent in shared
 * preferences and notifies the registered callback; disagreeing only dismisses and notifies.
 * dismiss clears the anti-addiction showing flag that initView sets and destroys the WebView, so
 * nothing may use mWebView after it.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.view.GABaseDialogFragment;
import com.quadania.mobileappsdk.sdk.view.GAScreenAdapterLayout;
import com.quadania.mobileappsdk.sdk.view.GAScreenAdapterLinear;
import com.quadania.mobileappsdk.utils.RegexUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

import java.lang.reflect.Method;

/**
 * Dialog fragment whose lifetime bounds the WebView: initView creates it during onCreateView and
 * dismiss destroys it. mActivity is inherited from the base class and must be non-null by the time
 * onCreateView runs, since nearly every lookup here goes through it.
 */
public class GAPrivacyDialog extends GABaseDialogFragment {

    public final static String TAG = "GAPrivacyDialog";

    /**
     * User-info key; only the exact value "1" selects the evvenia_base_layout_privacy layout, and
     * any other value, including a missing one, selects the _p layout.
     */
    public static final String KEY_PRIVACY = "config.showfirstprivacy";
    /**
     * User-info key whose value holds permission names separated by "|"; initPPermissionList
     * matches each name against the evvenia_base_string_permission_name array.
     */
    public static final String KEY_PERMISSION = "config.permission.list";
    /**
     * Shared-preferences key set to true only in the agree handler, after the dialog has been
     * dismissed; this class never reads it back.
     */
    public static final String GIANT_USER_AGREE_PRIVACY  = "giant_user_agree_privacy";
    // 隐私tiao
    private TextView evvenia_base_id_tv_privacy_content;
    // 不同意
    protected Button disAgreePrivacy;
    // 同意
    protected Button agreePrivacy;
    // 权限列表
    private LinearLayout evvenia_base_id_private_permission_ll;
    /**
     * Closing text below the permission list; initPPermissionList hides it when no permissions are
     * configured.
     */
    private TextView evvenia_base_id_tv_privacy_content_end;

    /**
     * Set just before a new load so that doUpdateVisitedHistory wipes the back stack once and then
     * resets it; links followed after that build history normally.
     */
    private boolean isclearHistory = false;

    //webView 布局
    private LinearLayout evvenia_base_id_lin_webview_content;
    /**
     * Loading overlay, shown in onPageStarted and hidden in onPageFinished.
     */
    private LinearLayout evvenia_base_id_webview_loading_dialog_lay;
    /**
     * Created in code by initView and set to null by dismiss; every handler that uses it assumes
     * the dialog has not been dismissed yet.
     */
    private WebView mWebView;
    /**
     * Button of the web panel; intentWeb sets its label, onPageFinished overrides it, and a click
     * blanks the page and hides the panel.
     */
    private Button evvenia_base_privacy_btn;
    /**
     * Overlay panel holding the WebView; each policy link makes it visible and the panel button
     * hides it again.
     */
    private GAScreenAdapterLayout evvenia_base_id_lin_privacy_web;
    private GAScreenAdapterLinear evvenia_base_id_lin_privacy_content;

    //协议文案
    private String serviceRule;
    private String privacyRule;
    private String childrenRule;

    // 底部布局
    private TextView evvenia_base_id_privacy_check_text;
    /**
     * Consent checkbox. A layout may lack it, and then the agree button skips the tick check.
     */
    private CheckBox privacyCheckBox;

    /**
     * Overwritten in onCreateView by the split config value before anything reads it.
     */
    String[] permissions = new String[]{"201"};
    /**
     * Parallel arrays loaded from resources and indexed alike: keys[j] names a permission whose
     * row label is titles[j] and whose text is contents[j].
     */
    private String[] titles;
    private String[] contents;
    private String[] keys;
    private String[] images;

    /**
     * Single listener set by registerLoginCallback; when it is null, both buttons only dismiss.
     */
    private GAPrivacyResultCallBack gaPrivacyResultCallBack;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置背景透明
        // The pattern passed is a regex that matches a literal pipe character, so a value such as
        // a|b is split at the pipe.
        permissions = RegexUtils.getSplits(IZTLibBase.getUserInfo().get(KEY_PERMISSION), "\\|");
        View view;
        if (TextUtils.equals(IZTLibBase.getUserInfo().get(KEY_PRIVACY), "1")) {
            view = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "evvenia_base_layout_privacy"), container, false);
        } else {
            view = inflater.inflate(ResourceUtil.getLayoutId(mActivity, "evvenia_base_layout_privacy_p"), container, false);
        }
        initView(view);
        initPPermissionList(view);
        initPrivate();
        initData();
        initBottomSmallBg(view);
        // The background is optional: a zero id means the drawable is not packaged, and any
        // failure here is ignored so the dialog still shows.
        try {
            if(evvenia_base_id_lin_privacy_web != null){
                int id = ResourceUtil.getDrawableId(getActivity(), "evvenia_base_main_ui_bg");
                if (id != 0) {
                    evvenia_base_id_lin_privacy_web.setBackgroundResource(id);
                }
            }
        } catch (Throwable throwable) {
        }
        return view;
    }

    /**
     * Static, so it is shared by every dialog instance and every caller of isFastDoubleClick; a
     * click in one place can suppress a click elsewhere within the window.
     */
    private static long lastClickTime;
    /**
     * Returns true for a call less than 800 ms after the last accepted one, and rejected calls do
     * not move lastClickTime. Example: a call accepted at 10000, a call at 10500 gives 500 and is
     * rejected, then a call at 10900 measures 900 from 10000 and is accepted. A gap of exactly 0
     * ms also counts as accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            GiantSDKLog.getInstance().d("主人，慢点儿敲......");
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Wires the two buttons, so it must run after initView has found them.
     */
    protected void initData() {
        disAgreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disagree path dismisses before firing the callback, writes no preference and
                // is not throttled by isFastDoubleClick.
                dismiss();
                if (gaPrivacyResultCallBack != null) {
                    gaPrivacyResultCallBack.disagree();
                }
            }
        });
        agreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within 800 ms is ignored, so one burst of taps fires agree at most
                // once.
                if (isFastDoubleClick()) {
                    return;
                }
                try {
                    // When the layout has no checkbox this check is skipped and agreeing needs no
                    // tick; when the box is unticked, a toast asks the user to read the terms and
                    // the dialog stays open.
                    if (privacyCheckBox != null && !privacyCheckBox.isChecked()) {
                        ToastUtils.showToast(mActivity, ResourceUtil.getStringId(mActivity, "evvenia_base_string_need_private_read"), Toast.LENGTH_SHORT);
                        return;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The preference is written and the callback fired only after dismiss, so the
                // callback runs with the dialog already closed and its WebView destroyed.
                dismiss();
                //记录用户已同意隐私协议
                ZTSharedPrefs.putPair(mActivity, GIANT_USER_AGREE_PRIVACY, true);
                if (gaPrivacyResultCallBack != null) {
                    gaPrivacyResultCallBack.agree();
                }
            }
        });
    }

    /**
     * Marks the anti-addiction API as showing, loads the four permission arrays and the three link
     * phrases, finds the views, and builds the WebView in code.
     */
    protected void initView(View view) {
        // Only dismiss resets this to false, so the flag stays set for as long as the dialog is
        // up.
        GAAntiAddictionApi.isShowing = true;
        // getIdentifier looks the array up by name at run time and returns 0 when the name is
        // missing, in which case getStringArray throws.
        titles = getActivity().getResources().getStringArray(getActivity().getResources().
                getIdentifier("evvenia_base_string_permission_title", "array", getActivity().getPackageName()));
        contents = getActivity().getResources().getStringArray(getActivity().getResources().
                getIdentifier("evvenia_base_string_permission_value", "array", getActivity().getPackageName()));
        keys = getActivity().getResources().getStringArray(getActivity().getResources().
                getIdentifier("evvenia_base_string_permission_name", "array", getActivity().getPackageName()));
        images = getActivity().getResources().getStringArray(getActivity().getResources().
                getIdentifier("evvenia_base_string_permission_icon", "array", getActivity().getPackageName()));

        disAgreePrivacy = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_privacy_dis_agree"));
        agreePrivacy = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_privacy_agree"));

        evvenia_base_id_tv_privacy_content = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_tv_privacy_content"));

        serviceRule = mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_privacy_user_policy"));
        privacyRule = mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_privacy_policy"));
        childrenRule = mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_kids_policy"));

        evvenia_base_id_lin_privacy_web = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_lin_privacy_web"));
        evvenia_base_id_lin_privacy_content = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_lin_privacy_content"));
        evvenia_base_id_lin_webview_content = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_lin_webview_content"));
        evvenia_base_id_webview_loading_dialog_lay = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_webview_loading_dialog_lay"));
        evvenia_base_privacy_btn = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_privacy_btn"));
        // Built on the application context and added to the content container here, not declared
        // in the layout; dismiss removes it from that container and destroys it.
        mWebView = new WebView(mActivity.getApplicationContext());
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示
        ViewGroup.LayoutParams mWebViewLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(mWebViewLP);
        evvenia_base_id_lin_webview_content.addView(mWebView);
        // The panel button loads a blank page and clears history so the next link starts clean;
        // the flag makes doUpdateVisitedHistory clear once more after the blank page is recorded.
        evvenia_base_privacy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isclearHistory = true;
                mWebView.loadUrl("about:blank");
                mWebView.clearHistory();
                evvenia_base_id_lin_privacy_web.setVisibility(View.GONE);
            }
        });

        // The bottom check row exists only in some layouts, so these lookups are guarded and a
        // layout without it still opens.
        try {
            evvenia_base_id_privacy_check_text = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_privacy_check_text"));
            privacyCheckBox = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_privacy_check_box"));
            // Tapping the surrounding board toggles the checkbox as if the box itself had been
            // tapped.
            View viewBoard = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_privacy_view_board"));
            if (viewBoard != null) {
                viewBoard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (privacyCheckBox != null) {
                            privacyCheckBox.performClick();
                        }
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Settings and the client are applied once the view exists, before any link can load a
        // page.
        initWebviewData();
    }

    /**
     * Adds one row for each configured permission that matches a key, in configuration order. A
     * name that matches no key adds nothing, and a name listed twice adds two rows.
     */
    public void initPPermissionList(View view) {
        evvenia_base_id_private_permission_ll = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_private_permission_ll"));
        evvenia_base_id_tv_privacy_content_end = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_tv_privacy_content_end"));
        // The end text is hidden when the raw config value is empty or splits into no names; it
        // stays visible when names exist but none of them match a key.
        if (TextUtils.isEmpty(IZTLibBase.getUserInfo().get(KEY_PERMISSION)) || permissions.length == 0) {
            evvenia_base_id_tv_privacy_content_end.setVisibility(View.GONE);
        }

        for (int i = 0; i < permissions.length; i++) {
            String name = permissions[i];
            for (int j = 0; j < keys.length; j++) {
                if (name.equals(keys[j])) {
                    initPItem(j);
                }
            }
        }
    }

    /**
     * Only the value "1" selects the three-link wording (service, privacy and children rules); any
     * other value, including a missing one, selects the two-link wording without the service rule.
     */
    public void initPrivate() {
        String pPrivateShow = IZTLibBase.getUserInfo().get(ZTConsts.Config.CONFIG_USER_PRIVACY_SWITCH);
        if (TextUtils.isEmpty(pPrivateShow) || !"1".equals(pPrivateShow)) {
            initPrivateTop2();
            initPrivateBottom2();
        } else {
            initPrivateTop3();
            initPrivateBottom3();
        }
    }

    /**
     * Makes only the privacy phrase inside the channel content string clickable; the link loads
     * page 2 of intentWeb and shows the overlay.
     */
    public void initPrivateTop1() {
        int color = ResourceUtil.getColorId(mActivity, "evvenia_base_color_privacy_policy");
        String content = mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_privacy_channel_content"));
        int privacyIndex = content.indexOf(privacyRule);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                intentWeb(2);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(color));
            }

        };
        // The span covers the phrase exactly: a phrase that starts at index 10 and is 4 characters
        // long makes characters 10 to 13 clickable, since the end 14 is exclusive.
        int privacyEnd = privacyIndex + privacyRule.length();
        ssb.setSpan(clickable, privacyIndex, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps to the ClickableSpan; the transparent highlight hides the
        // pressed tint.
        evvenia_base_id_tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());
        evvenia_base_id_tv_privacy_content.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent));
        evvenia_base_id_tv_privacy_content.setText(ssb);
    }

    /**
     * Links the privacy phrase to page 2 and the children phrase to page 3, both in the same
     * policy colour; each phrase must occur in the content string.
     */
    public void initPrivateTop2() {
        int color = ResourceUtil.getColorId(mActivity, "evvenia_base_color_privacy_policy");
        String content = mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_privacy_content"));
        int privacyIndex = content.indexOf(privacyRule);
        int childIndex = content.indexOf(childrenRule);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        ClickableSpan clickable1 = new ClickableSpan() {
            public void onClick(View view) {
                intentWeb(2);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(color));
            }

        };
        ssb.setSpan(clickable1, privacyIndex, privacyIndex + privacyRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickable2 = new ClickableSpan() {
            public void onClick(View view) {
                intentWeb(3);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(color));
            }

        };
        ssb.setSpan(clickable2, childIndex, childIndex + childrenRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        evvenia_base_id_tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());
        evvenia_base_id_tv_privacy_content.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent));
        evvenia_base_id_tv_privacy_content.setText(ssb);
    }

    /**
     * Like initPrivateTop2, with a third link for the service phrase that opens page 1. indexOf
     * finds only the first occurrence, so if a phrase also appears earlier in the sentence, the
     * span lands on that earlier text.
     */
    public void initPrivateTop3() {
        int color = ResourceUtil.getColorId(mActivity, "evvenia_base_color_privacy_policy");
        String content = mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_privacy_content_children"));
        int ruleIndex = content.indexOf(serviceRule);
        int privacyIndex = content.indexOf(privacyRule);
        int childIndex = content.indexOf(childrenRule);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        ClickableSpan clickable0 = new ClickableSpan() {
            public void onClick(View view) {
                intentWeb(1);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(color));
            }

        };
        ssb.setSpan(clickable0, ruleIndex, ruleIndex + serviceRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickable1 = new ClickableSpan() {
            public void onClick(View view) {
                intentWeb(2);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(color));
            }

        };
        ssb.setSpan(clickable1, privacyIndex, privacyIndex + privacyRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickable2 = new ClickableSpan() {
            public void onClick(View view) {
                intentWeb(3);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(color));
            }

        };
        ssb.setSpan(clickable2, childIndex, childIndex + childrenRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        evvenia_base_id_tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());
        evvenia_base_id_tv_privacy_content.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent));
        evvenia_base_id_tv_privacy_content.setText(ssb);
    }

    /**
     * Inflates one row for keys[index] and appends it to the list container; titles and contents
     * must be at least as long as keys, or this index is out of range.
     */
    public void initPItem(int index) {
        View view = LayoutInflater.from(mActivity).inflate(ResourceUtil.getLayoutId(mActivity, "evvenia_base_layout_permission_list_item_p"), null);
        TextView title = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_permission_item_tv_title"));
        TextView content = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_permission_item_tv_content"));
        title.setText(titles[index] + "：");
        content.setText(contents[index]);
        evvenia_base_id_private_permission_ll.addView(view);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        GAAntiAddictionApi.isShowing = false;
        try {
            mWebView.loadUrl("about:blank");
            mWebView.clearHistory();
            mWebView.setTag(null);
            // Detaching the clients before destroy stops the client callbacks, which touch this
            // dialog's views, from running afterwards.
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.removeAllViews();
            evvenia_base_id_lin_webview_content.removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        } catch (Exception e) {
        }
    }

    /**
     * Keeps only the most recent listener; passing null detaches it.
     */
    public void registerLoginCallback(GAPrivacyResultCallBack back) {
        this.gaPrivacyResultCallBack = back;
    }

    /**
     * Result of the dialog: agree after the user confirms (with the box ticked when there is one),
     * disagree after the decline button.
     */
    public interface GAPrivacyResultCallBack {
        /*同意协议*/
        void agree();

        /*不同意协议*/
        void disagree();
    }


    /**
     * Chooses the page by way: 1 is the service rule, 2 the privacy rule, 3 the children rule, and
     * any other value a fixed default page. The label reads 确认 only for 0, and onPageFinished sets
     * it to 返回 once any page finishes loading.
     */
    protected void intentWeb(int way) {
        if (way == 0) {
            evvenia_base_privacy_btn.setText("确认");
        } else {
            evvenia_base_privacy_btn.setText("返回");
        }

        // Default page for a way other than 1, 2 or 3.
        String url = "https://www.sdkportal.example/plall.html";
        if (way == 1) {
            url = getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_service_rule_url"));
        } else if (way == 2) {
            url = getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_privacy_rule_url"));
        } else if (way == 3) {
            url = getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_privacy_child_url"));
        }
        // Channel and game parameters are appended before the language step, so the dot found
        // below is normally the file-extension dot. For example, p.html?channel_id=3&game_id=7
        // with language en becomes p.en.html?channel_id=3&game_id=7. A dot inside either parameter
        // value would move the insertion into the query.
        url += "?channel_id=" +  IZTLibBase.getInstance().getPlatform() + "&game_id=" + IZTLibBase.getUserInfo().get("game_id");
        try {
            // With no stored language, or with the Chinese code, the URL stays unchanged. If the
            // URL has no dot, lastIndexOf returns -1, substring throws, and the catch leaves the
            // URL as it was.
            String forceLang = ZTSharedPrefs.getString(mActivity, "evvenia_base_Language");
            if (! TextUtils.isEmpty(forceLang)) {
                if (! ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(forceLang)) {
                    // 另一种格式: url中间后面加.en,.jp,.tw.
                    int dotIndex = url.lastIndexOf(".");
                    url = url.substring(0, dotIndex) + "." + forceLang +  url.substring(dotIndex);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set before the load so the previous page drops out of history once the new one is
        // recorded.
        isclearHistory = true;
        mWebView.loadUrl(url);
    }

    private void initWebviewData() {
        // Runs once from initView; these settings apply to every page this view loads, rule pages
        // and in-site links alike.
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        webSettings.setJavaScriptEnabled(true); // 允许执行JavaScript
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //默认缓存策略
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //单列布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //默认的字符集
        webSettings.setDefaultTextEncodingName("utf-8");
        // Exposes this fragment to page scripts under that name; on API 17 and later, only methods
        // annotated @JavascriptInterface (here browser_open_url) can be called from script.
        mWebView.addJavascriptInterface(this, "forgetpwJsObject"); // 和js交互
        mWebView.getSettings().setSavePassword(false);

        //禁止文件访问
        mWebView.getSettings().setAllowFileAccess(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        /* 移除系统内置的JS接口 */
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                // removeJavascriptInterface is public only from API 11, so below that it is
                // reached by reflection, and any failure is ignored.
                Method method = mWebView.getClass().getDeclaredMethod("removeJavascriptInterface", String.class);
                method.invoke(mWebView, "searchBoxJavaBridge_");
            } catch (Exception e) {
            }
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the rule pages' own site stays in this view, which has the page bridge;
                // any other link opens in the browser.
                if (isRuleSite(url)) {
                    mWebView.loadUrl(url);
                } else {
                    try {
                        browser_open_url(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true means the WebView never follows a link by itself. In-site links
                // are reloaded explicitly and off-site ones are handed to another app; if no app
                // can open them, the exception is only logged.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The overlay covers the page until onPageFinished hides it.
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                evvenia_base_id_webview_loading_dialog_lay.setVisibility(View.GONE);
                // The label becomes 返回 after every finished load, overriding the 确认 that way 0
                // sets.
                evvenia_base_privacy_btn.setText("返回");
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            // The error callbacks only delegate to the WebViewClient defaults.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // The default handler cancels the request on a certificate error, so such a page
                // does not load.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                // This runs after the new entry is recorded, so clearing here leaves the new page
                // as the only entry; the flag is then reset so later navigations build history
                // normally.
                if (isclearHistory) {
                    mWebView.clearHistory();
                    isclearHistory = false;
                }
            }
        });

    }

    /** Whether the address has the scheme and authority of one of the rule pages that intentWeb opens. */
    private boolean isRuleSite(String url) {
        Uri uri = Uri.parse(url);
        for (String name : new String[]{"evvenia_base_string_service_rule_url",
                "evvenia_base_string_privacy_rule_url", "evvenia_base_string_privacy_child_url"}) {
            // The rule URLs are read from resources again on every call.
            Uri rule = Uri.parse(getString(ResourceUtil.getStringId(mActivity, name)));
            // Path, query and fragment are ignored: any page with the same scheme and authority
            // (host, port and user info) as one of the three rule URLs counts as a match.
            if (TextUtils.equals(uri.getScheme(), rule.getScheme()) && TextUtils.equals(uri.getAuthority(), rule.getAuthority())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the consent line beside the checkbox: the first seven characters toggle the checkbox,
     * the privacy phrase opens page 2, and a tap on the text with no selection toggles the
     * checkbox too. Returns early when the layout has no such text.
     */
    public void initPrivateBottom1() {
        if (evvenia_base_id_privacy_check_text == null) {
            return;
        }
        int color = ResourceUtil.getColorId(mActivity, "evvenia_base_color_permission_protocol_text");
        int colorPolicy = ResourceUtil.getColorId(mActivity, "evvenia_base_color_privacy_policy");
        String content = mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_private_bottom_channel_read"));
        int privacyIndex = content.indexOf(privacyRule);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        ClickableSpan clickable0 = null;
        try {
            // 开头的7个字符点击时切换勾选
            clickable0 = new ClickableSpan() {
                public void onClick(View view) {
                    if (privacyCheckBox != null) {
                        privacyCheckBox.performClick();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(color));
                }
            };
            // The range 0 to 7 is fixed, so the content string must have at least seven
            // characters; if it is shorter, setSpan throws and the catch only logs, leaving that
            // part without a toggle.
            ssb.setSpan(clickable0, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // The privacy phrase must occur in the content, or the start is -1 and setSpan throws
        // outside any catch.
        int privacyEnd = privacyIndex + privacyRule.length();
        ClickableSpan clickable1 = new ClickableSpan() {
            public void onClick(View view) {
                intentWeb(2);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(colorPolicy));
            }

        };
        ssb.setSpan(clickable1, privacyIndex, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        evvenia_base_id_privacy_check_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前没有用户选择内容时，点空白click就默认 click掉checkbox
                if (privacyCheckBox != null
                        && evvenia_base_id_privacy_check_text.getSelectionStart() == -1
                        && evvenia_base_id_privacy_check_text.getSelectionEnd() == -1) {
                    privacyCheckBox.performClick();
                }
            }
        });
        evvenia_base_id_privacy_check_text.setMovementMethod(LinkMovementMethod.getInstance());
        evvenia_base_id_privacy_check_text.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent));
        evvenia_base_id_privacy_check_text.setText(ssb);
    }

    /**
     * Same as initPrivateBottom1 but reads the non-channel string and adds the children phrase,
     * which opens page 3. Both links use the policy colour, and the seven-character toggle uses
     * the protocol text colour.
     */
    public void initPrivateBottom2() {
        if (evvenia_base_id_privacy_check_text == null) {
            return;
        }
        int color = ResourceUtil.getColorId(mActivity, "evvenia_base_color_permission_protocol_text");
        int colorPolicy = ResourceUtil.getColorId(mActivity, "evvenia_base_color_privacy_policy");
        String content = mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_private_bottom_read"));
        int privacyIndex = content.indexOf(privacyRule);
        int childIndex = content.indexOf(childrenRule);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        ClickableSpan clickable0 = null;
        try {
            clickable0 = new ClickableSpan() {
                public void onClick(View view) {
                    if (privacyCheckBox != null) {
                        privacyCheckBox.performClick();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(color));
                }
            };
            ssb.setSpan(clickable0, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        ClickableSpan clickable1 = new ClickableSpan() {
            public void onClick(View view) {
                intentWeb(2);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(colorPolicy));
            }

        };
        ssb.setSpan(clickable1, privacyIndex, privacyIndex + privacyRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickable2 = new ClickableSpan() {
            public void onClick(View view) {
                intentWeb(3);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(colorPolicy));
            }

        };
        ssb.setSpan(clickable2, childIndex, childIndex + childrenRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        evvenia_base_id_privacy_check_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前没有用户选择内容时，点空白click就默认 click掉checkbox
                if (privacyCheckBox != null
                        && evvenia_base_id_privacy_check_text.getSelectionStart() == -1
                        && evvenia_base_id_privacy_check_text.getSelectionEnd() == -1) {
                    privacyCheckBox.performClick();
                }
            }
        });
        evvenia_base_id_privacy_check_text.setMovementMethod(LinkMovementMethod.getInstance());
        evvenia_base_id_privacy_check_text.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent));
        evvenia_base_id_privacy_check_text.setText(ssb);
    }

    /**
     * Three-link variant: the service phrase opens page 1, privacy page 2 and children page 3,
     * with the same seven-character toggle. It sets no click listener on the text itself, so
     * tapping elsewhere on it does not toggle the box.
     */
    public void initPrivateBottom3() {
        if (evvenia_base_id_privacy_check_text == null) {
            return;
        }
        int color = ResourceUtil.getColorId(mActivity, "evvenia_base_color_permission_protocol_text");
        int colorPolicy = ResourceUtil.getColorId(mActivity, "evvenia_base_color_privacy_policy");
        String content = mActivity.getString(ResourceUtil.getStringId(mActivity, "evvenia_base_string_private_bottom_read_children"));
        // All three phrases must occur in this string; a missing one gives index -1 and its
        // setSpan call throws.
        int ruleIndex = content.indexOf(serviceRule);
        int privacyIndex = content.indexOf(privacyRule);
        int childIndex = content.indexOf(childrenRule);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        ClickableSpan clickable0 = null;
        try {
            clickable0 = new ClickableSpan() {
                public void onClick(View view) {
                    if (privacyCheckBox != null) {
                        privacyCheckBox.performClick();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(color));
                }
            };
            ssb.setSpan(clickable0, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        ClickableSpan clickable1 = new ClickableSpan() {
            public void onClick(View view) {
                intentWeb(1);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(colorPolicy));
            }

        };
        ssb.setSpan(clickable1, ruleIndex, ruleIndex + serviceRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickable2 = new ClickableSpan() {
            public void onClick(View view) {
                intentWeb(2);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(colorPolicy));
            }

        };
        ssb.setSpan(clickable2, privacyIndex, privacyIndex + privacyRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickable3 = new ClickableSpan() {
            public void onClick(View view) {
                intentWeb(3);
                evvenia_base_id_lin_privacy_web.setVisibility(View.VISIBLE);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(mActivity.getResources().getColor(colorPolicy));
            }

        };
        ssb.setSpan(clickable3, childIndex, childIndex + childrenRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        evvenia_base_id_privacy_check_text.setMovementMethod(LinkMovementMethod.getInstance());
        evvenia_base_id_privacy_check_text.setHighlightColor(mActivity.getResources().getColor(android.R.color.transparent));
        evvenia_base_id_privacy_check_text.setText(ssb);
    }

    /**
     * Opens the address in whichever app handles ACTION_VIEW for it; a null or empty address does
     * nothing. It is called from page script through the registered bridge and from
     * shouldOverrideUrlLoading for off-site links.
     */
    @JavascriptInterface
    public void browser_open_url(final String url){
        if(!TextUtils.isEmpty(url)){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // SINGLE_TOP reuses the target activity instead of starting a new copy when that
            // activity is already at the top of its task.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
