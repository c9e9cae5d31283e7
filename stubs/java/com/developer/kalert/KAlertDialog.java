/**
 * Stand-in for the KAlertDialog library (com.developer.kalert), written for this app.
 * It holds only the members the app calls: a dialog with a title, an HTML content text,
 * a confirm button and an optional cancel button. The content view is built in code.
 */
package com.developer.kalert;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KAlertDialog extends Dialog {

    public static final int NORMAL_TYPE = 0;
    public static final int WARNING_TYPE = 3;

    /** Called when the confirm or cancel button is clicked. */
    public interface KAlertClickListener {
        void onClick(KAlertDialog kAlertDialog);
    }

    private final int alertType;
    private String titleText;
    private String contentText;
    private String confirmText = "OK";
    private String cancelText = "Cancel";
    private boolean showCancel;
    private ColorStateList cancelTint;
    private KAlertClickListener confirmListener;
    private KAlertClickListener cancelListener;

    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private Button cancelButton;

    public KAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public KAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = dp(16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        // Only the title colour depends on the alert type in this stub, and there is no icon; the
        // library's dialog also draws an animated icon for the type, such as the warning sign for
        // WARNING_TYPE.
        titleView.setTextColor(alertType == WARNING_TYPE ? Color.rgb(0xF8, 0xBB, 0x86) : Color.rgb(0x57, 0x57, 0x57));
        root.addView(titleView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextSize(16);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.setTextColor(Color.rgb(0x79, 0x79, 0x79));
        contentView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(contentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER);

        cancelButton = new Button(context);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(KAlertDialog.this);
                } else {
                    cancel();
                }
            }
        });
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        confirmButton = new Button(context);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(KAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(confirmButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);

        setTitleText(titleText);
        setContentText(contentText);
        setConfirmText(confirmText);
        setCancelText(cancelText);
        showCancelButton(showCancel);
        if (cancelTint != null) {
            cancelButton.setBackgroundTintList(cancelTint);
        }
    }

    public KAlertDialog setTitleText(String text) {
        titleText = text;
        if (titleView != null) {
            titleView.setText(text);
            titleView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public KAlertDialog setContentText(String text) {
        contentText = text;
        if (contentView != null) {
            if (text == null) {
                contentView.setText(null);
                contentView.setVisibility(View.GONE);
            } else {
                contentView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
                contentView.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    public KAlertDialog setCancelText(String text) {
        cancelText = text;
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
        return this;
    }

    public KAlertDialog setConfirmText(String text) {
        confirmText = text;
        if (confirmButton != null) {
            confirmButton.setText(text);
        }
        return this;
    }

    /** Tints the cancel button's background with the given colour resource. */
    public KAlertDialog cancelButtonColor(int colorResId, Context context) {
        cancelTint = ColorStateList.valueOf(context.getColor(colorResId));
        if (cancelButton != null) {
            cancelButton.setBackgroundTintList(cancelTint);
        }
        return this;
    }

    public KAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        if (cancelButton != null) {
            cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    public KAlertDialog setCancelClickListener(KAlertClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public KAlertDialog setConfirmClickListener(KAlertClickListener listener) {
        confirmListener = listener;
        return this;
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }
}
