package com.zenratro.meter.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import butterknife.ButterKnife;

/**
 * Base of the plain screens: layout, ButterKnife binding, loading and tip dialogs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Activity mContext;

    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    protected boolean isTransparentBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        if (isTransparentBar()) {
            // The status bar is made translucent before the layout is set.
            QMUIStatusBarHelper.translucent(this);
        }
        setContentView(getLayoutId());
        // Binding runs after setContentView, so the views exist, and before initViews, so bound
        // fields are ready there.
        ButterKnife.bind(this);
        initViews();
    }

    public void showLoading(String msg) {
        // Any earlier loading dialog is dismissed first, so only one shows at a time.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showTip(View anchor, String msg) {
        showTipDialog(this, anchor, msg);
    }

    /**
     * A tip with a message, dismissed after 1.5 s; shared by activities and fragments.
     */
    public static void showTipDialog(Context context, View anchor, String msg) {
        final QMUITipDialog dialog = new QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(msg)
                .create();
        dialog.show();
        // The dismissal runs through the anchor's message queue after 1500 ms, so the anchor must
        // be non-null.
        anchor.postDelayed(dialog::dismiss, 1500);
    }
}
