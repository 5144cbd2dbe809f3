/*
 * Shows a modal dialog that offers a non-VIP user either an ad or a purchase, and reports the
 * choice through a VipDialogListener. showVipDialog is the entry point: a user who is already VIP
 * gets onVipGranted at once and sees no dialog. onCreate inflates the layout and blocks cancelling
 * by back or outside touch. It runs initViews before setListeners, because the listeners need the
 * button fields that initViews sets. Every button dismisses the dialog.
 */
package com.zenratro.meter.loginAndVip.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zenratro.meter.R;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.util.UserManager;

public class VipDialog extends Dialog {
    public VipDialogListener listener;
    private ImageView buyButton;
    /**
     * When true, the ad button is hidden, leaving only buy and close.
     */
    private final boolean hideAd;
    private ImageView showAdButton, closeButton;

    public VipDialog(Context context, VipDialogListener vipDialogListener, boolean hideAd) {
        super(context, R.style.CustomDialog);
        listener = vipDialogListener;
        this.hideAd = hideAd;
    }

    private void setListeners() {
        showAdButton.setOnClickListener(this::onShowAdClicked);

        buyButton.setOnClickListener(this::onBuyClicked);

        closeButton.setOnClickListener(this::onCancelClicked);
    }

    private void initViews() {
        this.buyButton = findViewById(R.id.buy);
        this.showAdButton = findViewById(R.id.showAd);
        this.closeButton = findViewById(R.id.close);
        this.showAdButton.setVisibility(hideAd ? View.GONE : View.VISIBLE);
    }

    /**
     * Notifies the listener, then records the time in AdActivity.lastFullScreenAdTime.
     */
    private void onShowAdClicked(View view) {
        if (this.listener != null) {
            this.listener.onShowAd();
        }
        // The timestamp is set even when listener is null.
        AdActivity.lastFullScreenAdTime = System.currentTimeMillis();
        dismiss();
    }

    private void onBuyClicked(View view) {
        // A logged-out user goes to registration instead of the VIP screen.
        if (UserManager.getInstance().isLogin()) {
            getContext().startActivity(new Intent(getContext(), VipActivity.class));
        } else {
            RegisterActivity.launch(getContext(), true);
        }
        dismiss();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    public static void showVipDialog(Context context, VipDialogListener dialogListener, boolean hideAd) {
        if (UserManager.getInstance().isVip()) {
            // dialogListener is called without a check here, so it must be non-null when the user
            // is a VIP.
            dialogListener.onVipGranted();
        } else {
            new VipDialog(context, dialogListener, hideAd).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_dialog_vip);
        setCanceledOnTouchOutside(false);
        // Because back and outside touches are disabled, the three buttons are the only way to
        // close the dialog.
        setCancelable(false);
        initViews();
        setListeners();
    }
}
