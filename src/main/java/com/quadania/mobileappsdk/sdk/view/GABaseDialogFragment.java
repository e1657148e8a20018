/*
 * Base class for the SDK's dialogs. It keeps the hosting activity when attached, makes every
 * dialog non-cancelable and title-less when it is created, and lets subclasses skin an optional
 * bottom background found by resource name. The framework calls onAttach before onCreate and
 * before the view is built, so mActivity is already set when a subclass builds its view and calls
 * initBottomSmallBg.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * Base of the SDK's dialogs. The game's activity is a plain Activity, so this is a framework
 * DialogFragment, shown with getFragmentManager().
 */
public class GABaseDialogFragment extends DialogFragment {
    /** The activity the dialog is attached to. */
    protected Activity mActivity;

    /** onAttach(Activity): framework fragments before API 23 have no onAttach(Context). */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resource lookups by name below run against this activity; the field stays null until the
        // fragment is attached.
        mActivity = activity;
    }

    /** The SDK's dialogs ask for an answer: back does not close them, and they have no title bar. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before the dialog is created, which is why it
        // runs in onCreate.
        setCancelable(false);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * The optional small background at the dialog's bottom: where the game's resources give both
     * the view evvenia_base_id_bottom_small_bg and the drawable evvenia_base_bottom_small_bg, the
     * one gets the other; otherwise nothing changes.
     */
    protected void initBottomSmallBg(View view) {
        View bottom = view.findViewById(ResourceUtil.getId(mActivity, "evvenia_base_id_bottom_small_bg"));
        int drawableId = ResourceUtil.getDrawableId(mActivity, "evvenia_base_bottom_small_bg");
        // Android never hands out 0 as a resource id, so 0 marks a drawable the game does not
        // ship. Both checks are needed because either resource can be absent on its own.
        if (bottom != null && drawableId != 0) {
            bottom.setBackgroundResource(drawableId);
        }
    }
}
