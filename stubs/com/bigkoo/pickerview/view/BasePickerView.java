/*
 * Part of the Android-PickerView 3.x stand-in: what the options and time pickers share. The view
 * is a vertical LinearLayout holding the app's custom layout (inflated and handed to its
 * CustomListener) above a row of wheels (platform NumberPickers). show() puts it into the decor
 * view given to the builder (or the activity's content view), or into a dialog when isDialog.
 */
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

public class BasePickerView {

    protected final Context context;
    protected final LinearLayout rootView;
    protected final LinearLayout wheelRow;
    private final ViewGroup decorView;
    private final boolean dialogStyle;
    private final boolean outSideCancelable;
    private final int textSizeSp;
    private final int textColorCenter;
    private boolean keyBackCancelable = true;
    private Dialog dialog;

    public BasePickerView(Context context, int layoutRes, CustomListener customListener, ViewGroup decorView,
                          boolean dialogStyle, boolean outSideCancelable, Integer bgColor,
                          int textSizeSp, Integer textColorCenter) {
        this.context = context;
        this.decorView = decorView;
        this.dialogStyle = dialogStyle;
        this.outSideCancelable = outSideCancelable;
        this.textSizeSp = textSizeSp;
        this.textColorCenter = textColorCenter == null ? 0 : textColorCenter;
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        if (bgColor != null) rootView.setBackgroundColor(bgColor);
        if (layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(layoutRes, rootView, false);
            ViewGroup.LayoutParams lp = custom.getLayoutParams();
            if (lp != null && lp.height == ViewGroup.LayoutParams.MATCH_PARENT) lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootView.addView(custom);
            if (customListener != null) customListener.customLayout(custom);
        }
        wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        rootView.addView(wheelRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || !isShowing() || !keyBackCancelable) return false;
                if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
                return true;
            }
        });
    }

    public void setKeyBackCancelable(boolean cancelable) {
        keyBackCancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
    }

    /**
     * withAnim is ignored, so the picker appears at once, and dismiss removes it at once too; the
     * library animates the picker in and out.
     */
    public void show(boolean withAnim) {
        if (isShowing()) return;
        if (dialogStyle) {
            if (dialog == null) {
                dialog = new Dialog(context);
                dialog.setContentView(rootView);
                dialog.setCancelable(keyBackCancelable);
                dialog.setCanceledOnTouchOutside(outSideCancelable);
            }
            dialog.show();
            return;
        }
        ViewGroup parent = decorView;
        if (parent == null && context instanceof Activity) {
            parent = ((Activity) context).findViewById(android.R.id.content);
        }
        if (parent == null) return;
        parent.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.requestFocus();
    }

    public void show() {
        show(true);
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : rootView.getParent() != null;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    /** The picker's view (custom layout and wheels). */
    public View getView() {
        return rootView;
    }

    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setWrapSelectorWheel(false);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The text size and centre colour take effect only on API 29 and up, where NumberPicker
        // gained setTextSize and setTextColor, so below that the wheels keep the platform look;
        // the library's own wheel applies both on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            if (textSizeSp > 0) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                        context.getResources().getDisplayMetrics()));
            }
            if (textColorCenter != 0) wheel.setTextColor(textColorCenter);
        }
        wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** Puts labels on a wheel and selects the given index (clamped). An empty list shows one blank entry. */
    protected static void fill(NumberPicker wheel, String[] labels, int selected) {
        if (labels.length == 0) labels = new String[]{""};
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(0, Math.min(labels.length - 1, selected)));
    }
}
