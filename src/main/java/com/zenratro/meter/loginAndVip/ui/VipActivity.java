/*
 * Shows three membership tiers, loads their prices from the server, and charges the chosen tier
 * through WeChat Pay or Alipay before recording the membership on the server. initViews sets the
 * default tier and payment method, then calls loadVipPrices, whose results fill vipList and the
 * price labels. vipBtnClick keeps the chosen tier in curVipType and the payment method in
 * wechatSelected, and starts payment from the open button. A paid order leads to
 * updateVipOnServer, whose outcome the package's callback classes handle through the static bridge
 * methods; they share retryCount across attempts. onVipOpenSuccess ends the flow by storing the
 * user and closing with RESULT_OK.
 */
package com.zenratro.meter.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.meter.App;
import com.zenratro.meter.R;
import com.zenratro.meter.ViewIds;
import com.zenratro.meter.activity.PrivacyActivity;
import com.zenratro.meter.ads.AdConfig;
import com.zenratro.meter.base.BaseActivity;
import com.zenratro.meter.loginAndVip.model.ApiModel;
import com.zenratro.meter.loginAndVip.model.User;
import com.zenratro.meter.loginAndVip.model.VipConfigModel;
import com.zenratro.meter.loginAndVip.model.VipGoodsModel;
import com.zenratro.meter.loginAndVip.wechatpay.WechatModel;
import com.zenratro.meter.loginAndVip.wechatpay.WechatPayTools;
import com.zenratro.meter.util.UserManager;
import com.zenratro.meter.util.VipTypeUtil;
import com.zenratro.meter.util.alipay.AlipayResultCallback;
import com.zenratro.meter.util.alipay.OrderInfoUtil;
import com.zenratro.meter.util.alipay.task.AlipayPayTask;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.rxjava.rxlife.RxLife;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipActivity extends BaseActivity {
    /**
     * Filled only by loadVipPrices with the server's goods. findVipPrice and updatePriceLabels
     * read from it by matching productName against tier names.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();
    /**
     * Name of the selected tier, compared with equals against product names and tier strings. It
     * must be non-null before updatePriceLabels, findVipPrice or either pay method runs, because
     * they call methods on it.
     */
    private String curVipType;
    /**
     * Attempts left for the server update after a payment. The update callbacks take one off per
     * failure, and payWithWechat resets it to 3.
     */
    private int retryCount = 3;
    /**
     * When the open button is pressed, true picks WeChat Pay and false picks Alipay.
     */
    private boolean wechatSelected = true;
    /**
     * Map from view id to the view found for it, created on first use by findCachedView.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Static bridges that let the callback and retry classes in this package read and change this
     * activity's private state and call its private methods. Each one forwards to a single private
     * member.
     */
    public static final String getCurVipType(VipActivity activity) {
        return activity.curVipType;
    }

    public static final int getRetryCount(VipActivity activity) {
        return activity.retryCount;
    }

    public static final ArrayList<VipGoodsModel> getVipList(VipActivity activity) {
        return activity.vipList;
    }

    public static final void reloadVipPrices(VipActivity activity) {
        activity.loadVipPrices();
    }

    public static final void dismissLoading(VipActivity activity) {
        activity.hideLoading();
    }

    public static final void submitVipUpdate(VipActivity activity, String orderNo) {
        activity.updateVipOnServer(orderNo);
    }

    public static final void setRetryCount(VipActivity activity, int retryCount) {
        activity.retryCount = retryCount;
    }

    public static final void displayErrorTip(VipActivity activity, View view, String message) {
        activity.showTip(view, message);
    }

    public static final void openLoadFailDialog(VipActivity activity) {
        activity.showLoadFailDialog();
    }

    public static final void finishVipOpen(VipActivity activity, User user) {
        activity.onVipOpenSuccess(user);
    }

    public static final void refreshPriceLabels(VipActivity activity) {
        activity.updatePriceLabels();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * Sets up the back button, the default tier and payment selection, and the strike-through on
     * the three original-price labels, then starts loading prices. The open button text is filled
     * only once prices arrive.
     */
    @Override
    @SuppressLint({"SetTextI18n"})
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar)).setBottomDividerAlpha(0);
        ((QMUITopBarLayout) findCachedView(ViewIds.topBar))
                .addLeftImageButton(R.mipmap.login_back, R.id.top_bar_left_image)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Finishes without setting a result, unlike onVipOpenSuccess.
                        VipActivity.this.finish();
                    }
                });
        // curVipType gets its starting tier here, before anything reads it. vipLayout1 is then
        // marked selected as the starting card.
        this.curVipType = "\u6c38\u4e45\u4f1a\u5458";
        LinearLayout layout = (LinearLayout) this.findCachedView(ViewIds.vipLayout1);
        layout.setSelected(true);
        // strike through the original prices
        TextView originalPrice1 = (TextView) this.findCachedView(ViewIds.originalPrice1);
        TextView originalPrice1Paint = (TextView) this.findCachedView(ViewIds.originalPrice1);
        // OR-ing STRIKE_THRU_TEXT_FLAG into the existing flags keeps the other paint flags set.
        // Both variables refer to the same cached view.
        originalPrice1.setPaintFlags(originalPrice1Paint.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView originalPrice2 = (TextView) this.findCachedView(ViewIds.originalPrice2);
        TextView originalPrice2Paint = (TextView) this.findCachedView(ViewIds.originalPrice2);
        originalPrice2.setPaintFlags(originalPrice2Paint.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView originalPrice3 = (TextView) this.findCachedView(ViewIds.originalPrice3);
        TextView originalPrice3Paint = (TextView) this.findCachedView(ViewIds.originalPrice3);
        originalPrice3.setPaintFlags(originalPrice3Paint.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((ImageView) this.findCachedView(ViewIds.payWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_sel);
        ((ImageView) this.findCachedView(ViewIds.payAli)).setImageResource(R.mipmap.login_vip_ali_pay_nor);
        // Both payment icons are shown and enabled with WeChat as the default, which matches the
        // selected and normal images set just above.
        ImageView payWechat = (ImageView) this.findCachedView(ViewIds.payWechat);
        payWechat.setVisibility(View.VISIBLE);
        ImageView payAli = (ImageView) this.findCachedView(ViewIds.payAli);
        payAli.setVisibility(View.VISIBLE);
        this.wechatSelected = true;
        payWechat = (ImageView) this.findCachedView(ViewIds.payWechat);
        payWechat.setEnabled(true);
        payAli = (ImageView) this.findCachedView(ViewIds.payAli);
        payAli.setEnabled(true);
        this.loadVipPrices();
    }

    /**
     * Builds an order number as millis, underscore, random, underscore, channel. Math.random() in
     * [0,1) is scaled by 9, raised by 1 and multiplied by 1000, then truncated, so the random part
     * falls in 1000..9999. For example, 0.5 gives (4.5 + 1) * 1000 = 5500, so the result reads
     * <millis>_5500_<channel>.
     */
    private final String generateOrderNo() {
        int randomNum = (int) ((Math.random() * 9 + 1) * 1000);
        return System.currentTimeMillis() + "_" + randomNum + "_" + this.getString(R.string.channel);
    }

    /**
     * Reads the package name back through PackageManager for the app context's own package. Any
     * exception is printed and yields null, and that null is then passed into the WeChat order
     * model.
     */
    private final String getAppPackageName() {
        try {
            Application context = App.getContext();
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scans vipList in order for the first goods whose productName equals curVipType and returns
     * its price string. It returns null when nothing matches, for example before prices have
     * loaded.
     */
    private final String findVipPrice() {
        int i = 0;
        for (int size = this.vipList.size(); i < size; ++i) {
            VipGoodsModel goods = this.vipList.get(i);
            if (this.curVipType.equals(goods.getProductName())) {
                return goods.getProductPrice();
            }
        }
        return null;
    }

    /**
     * Posts the price query and appends the returned goods to vipList. The labels are filled only
     * when the list then holds exactly three items; any other outcome shows the retry or exit
     * dialog.
     */
    private final void loadVipPrices() {
        this.showLoading("请稍后...");
        RxHttpFormParam request = RxHttp.postForm("api/queryVipPriceByKey");
        request.add("key", "YOUR_WECHAT_APP_ID");
        // RxLife.toMain delivers results on the main thread, bound to this activity's lifecycle,
        // so both consumers can touch views directly.
        request.asClass(VipConfigModel.class).to(RxLife.toMain(this))
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<VipConfigModel>() {
                    @Override
                    public final void accept(VipConfigModel apiModel) {
                        if (apiModel.getCode() == 200) {
                            Collection tmpList = apiModel.getObj();
                            // A 200 reply whose list is empty counts as a failure and shows the
                            // dialog.
                            if (!tmpList.isEmpty()) {
                                VipActivity.this.vipList.addAll(tmpList);
                                // Exactly three goods are required because the screen has three
                                // fixed tier slots; any other count shows the dialog.
                                if (VipActivity.this.vipList.size() == 3) {
                                    VipActivity.this.updatePriceLabels();
                                } else {
                                    VipActivity.this.showLoadFailDialog();
                                }
                            } else {
                                VipActivity.this.showLoadFailDialog();
                            }
                            VipActivity.this.hideLoading();
                        }
                    }
                }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        // On a network or parse failure, loading is hidden first and then the user
                        // is offered retry or exit.
                        VipActivity.this.hideLoading();
                        VipActivity.this.showLoadFailDialog();
                    }
                });
    }

    /**
     * Sends the current user's credentials, the selected tier converted by VipTypeUtil, and the
     * paid order number. VipUpdateCallback handles the reply and VipUpdateErrorCallback any error;
     * both retry through retryCount. A current user is required, because its getters are called
     * directly.
     */
    private final void updateVipOnServer(final String orderNo) {
        RxHttpFormParam request = RxHttp.postForm("api/updateVip");
        request.add("appid", "YOUR_APP_ID");
        User user = UserManager.getInstance().getCurUser();
        request.add("username", user.getUsername());
        request.add("psw", user.getPassword());
        request.add("vipType", VipTypeUtil.toVipType(this.curVipType));
        request.add("orderNo", orderNo);
        request.asClass(ApiModel.class).to(RxLife.toMain(this))
                .subscribe(new VipUpdateCallback<>(this, orderNo), new VipUpdateErrorCallback<>(this, orderNo));
    }

    /**
     * The dialog cannot be cancelled, so the user must pick an action. The first action closes the
     * activity; the second dismisses the dialog and calls loadVipPrices again.
     */
    private final void showLoadFailDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);
        builder.addAction("退出", new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                VipActivity.this.finish();
            }
        });
        builder.addAction(0, "重试", 0, new com.qmuiteam.qmui.widget.dialog.QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog dialog, int index) {
                dialog.dismiss();
                VipActivity.this.loadVipPrices();
            }
        });
        builder.create(R.style.QMUI_Dialog).show();
    }

    /**
     * Writes each goods' name, price and original price into the slot for its tier name (slot 1, 2
     * or 3), with both prices prefixed by ¥. It then copies the selected tier's shown price into
     * the open button. For example, a selected goods priced 98 makes the button read ¥98, two
     * spaces, then the open text.
     */
    @SuppressLint({"SetTextI18n"})
    private final void updatePriceLabels() {
        int i = 0;

        TextView openVip;
        StringBuilder builder;
        for (int size = this.vipList.size(); i < size; ++i) {
            VipGoodsModel goods = this.vipList.get(i);
            String productName = goods.getProductName();
            if (productName != null) {
                TextView label;
                // The case value only narrows the candidate name and the equals check confirms it,
                // so a product name that matches no tier leaves every slot untouched.
                switch (productName.hashCode()) {
                    case 744280752:
                        if (productName.equals("年度会员")) {
                            label = (TextView) this.findCachedView(ViewIds.name2);
                            label.setText(goods.getProductName());
                            label = (TextView) this.findCachedView(ViewIds.price2);
                            label.setText("¥" + goods.getProductPrice());
                            label = (TextView) this.findCachedView(ViewIds.originalPrice2);
                            builder = new StringBuilder();
                            label.setText(builder.append('¥').append(goods.getProductOriginalPrice()).toString());
                        }
                        break;
                    case 809701788:
                        if (productName.equals("月度会员")) {
                            label = (TextView) this.findCachedView(ViewIds.name3);
                            label.setText(goods.getProductName());
                            label = (TextView) this.findCachedView(ViewIds.price3);
                            label.setText("¥" + goods.getProductPrice());
                            label = (TextView) this.findCachedView(ViewIds.originalPrice3);
                            label.setText("¥" + goods.getProductOriginalPrice());
                        }
                        break;
                    case 845234763:
                        if (productName.equals("永久会员")) {
                            label = (TextView) this.findCachedView(ViewIds.name1);
                            label.setText(goods.getProductName());
                            label = (TextView) this.findCachedView(ViewIds.price1);
                            label.setText("¥" + goods.getProductPrice());
                            label = (TextView) this.findCachedView(ViewIds.originalPrice1);
                            label.setText("¥" + goods.getProductOriginalPrice());
                        }
                }
            }
        }
        // Reads the price back from the label the loop just wrote, so this step must run after the
        // loop. A curVipType that matches no tier leaves the button text as it was.
        String vipType = this.curVipType;
        switch (vipType.hashCode()) {
            case 744280752:
                if (vipType.equals("年度会员")) {
                    openVip = (TextView) this.findCachedView(ViewIds.openVip);
                    builder = new StringBuilder();
                    TextView price2 = (TextView) this.findCachedView(ViewIds.price2);
                    openVip.setText(builder.append(price2.getText()).append("  开通VIP").toString());
                    return;
                }
                break;
            case 809701788:
                if (vipType.equals("月度会员")) {
                    openVip = (TextView) this.findCachedView(ViewIds.openVip);
                    builder = new StringBuilder();
                    TextView price3 = (TextView) this.findCachedView(ViewIds.price3);
                    openVip.setText(builder.append(price3.getText()).append("  开通VIP").toString());
                    return;
                }
                break;
            case 845234763:
                if (vipType.equals("永久会员")) {
                    openVip = (TextView) this.findCachedView(ViewIds.openVip);
                    builder = new StringBuilder();
                    TextView price1 = (TextView) this.findCachedView(ViewIds.price1);
                    openVip.setText(builder.append(price1.getText()).append("  开通VIP").toString());
                    return;
                }
        }

    }

    /**
     * Builds an Alipay order for orderAmount, which is a whole yuan figure because vipBtnClick
     * passes the unscaled price. It signs the order and runs AlipayPayTask; the callback then
     * either records the membership or hides loading and shows a tip.
     */
    private final void payWithAlipay(int orderAmount) {
        final String outTradeNo = this.generateOrderNo();
        if (TextUtils.isEmpty(outTradeNo)) {
            this.finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
        } else {
            // The subject becomes the app name, a dash, then the selected tier's displayed name.
            // The builder still holds the first two parts, so appending the name yields the whole
            // subject. A curVipType that matches no tier leaves just the app name.
            String orderSubject = this.getString(R.string.app_name);
            StringBuilder builder;
            TextView nameView;
            if (this.curVipType.equals("永久会员")) {
                builder = new StringBuilder();
                orderSubject = builder.append(orderSubject).append("-").toString();
                nameView = (TextView) this.findCachedView(ViewIds.name1);
                orderSubject = builder.append(nameView.getText().toString()).toString();
            } else if (this.curVipType.equals("年度会员")) {
                builder = new StringBuilder();
                orderSubject = builder.append(orderSubject).append("-").toString();
                nameView = (TextView) this.findCachedView(ViewIds.name2);
                orderSubject = builder.append(nameView.getText().toString()).toString();
            } else if (this.curVipType.equals("月度会员")) {
                builder = new StringBuilder();
                orderSubject = builder.append(orderSubject).append("-").toString();
                nameView = (TextView) this.findCachedView(ViewIds.name3);
                orderSubject = builder.append(nameView.getText().toString()).toString();
            }

            String totalAmount = String.valueOf(orderAmount);
            Application context = App.getContext();
            Map<String, String> params = OrderInfoUtil.buildOrderParamMap("YOUR_ALIPAY_APP_ID", true,
                    context.getPackageName(), totalAmount, orderSubject, outTradeNo);
            String orderParam = OrderInfoUtil.buildOrderParam(params);
            String sign = OrderInfoUtil.getSign(params, "YOUR_RSA2_PRIVATE_KEY", true);
            // payInfo is the order parameter string joined to its signature with &, and it is
            // handed to the task as the complete order info.
            final String payInfo = orderParam + "&" + sign;
            this.showLoading("正在支付，请稍后...");
            AlipayPayTask task = new AlipayPayTask(this);
            task.setOrderInfo(payInfo);
            task.setCallback(new AlipayResultCallback() {
                @Override
                public void onResult(String status, String result, String extInfo) {
                    // Status 9000 is treated as paid and goes on to the server update with the
                    // same order number, with loading still shown. Status 6001 is shown as
                    // cancelled, and any other status as failed.
                    if ("9000".equals(status)) {
                        VipActivity.this.updateVipOnServer(outTradeNo);
                    } else if ("6001".equals(status)) {
                        VipActivity.this.hideLoading();
                        VipActivity.this.showTip((QMUITopBarLayout) VipActivity.this.findCachedView(ViewIds.topBar), "支付取消");
                    } else {
                        VipActivity.this.hideLoading();
                        VipActivity.this.showTip((QMUITopBarLayout) VipActivity.this.findCachedView(ViewIds.topBar), "支付失败");
                    }

                }
            });
            // start hands control to AlipayPayTask, which reports back only through the callback
            // set above.
            task.setShowLoading(true);
            task.start();
        }
    }

    /**
     * Places a WeChat unified order for orderAmount in fen for the selected tier. The body is the
     * tier's displayed name, a dash, then the app name, which is the reverse order of the Alipay
     * subject. If curVipType matches no tier, the model stays null, a toast is shown and the
     * activity closes.
     */
    private final void payWithWechat(int orderAmount) {
        final String outTradeNo = this.generateOrderNo();
        if (TextUtils.isEmpty(outTradeNo)) {
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            this.finish();
        } else {
            WechatModel wechatModel = null;
            String vipType = this.curVipType;
            switch (vipType.hashCode()) {
                case 744280752:
                    if (vipType.equals("年度会员")) {
                        String totalFee = String.valueOf(orderAmount);
                        StringBuilder builder = new StringBuilder();
                        TextView nameView = (TextView) this.findCachedView(ViewIds.name2);
                        String body = builder.append(nameView.getText()).append('-').append(this.getString(R.string.app_name)).toString();
                        String packageName = this.getAppPackageName();
                        wechatModel = new WechatModel(outTradeNo, totalFee, body, packageName, "https://www.baidu.com/");
                    }
                    break;
                case 809701788:
                    if (vipType.equals("月度会员")) {
                        String totalFee = String.valueOf(orderAmount);
                        StringBuilder builder = new StringBuilder();
                        TextView nameView = (TextView) this.findCachedView(ViewIds.name3);
                        String body = builder.append(nameView.getText()).append('-').append(this.getString(R.string.app_name)).toString();
                        String packageName = this.getAppPackageName();
                        wechatModel = new WechatModel(outTradeNo, totalFee, body, packageName, "https://www.baidu.com/");
                    }
                    break;
                case 845234763:
                    if (vipType.equals("永久会员")) {
                        String totalFee = String.valueOf(orderAmount);
                        StringBuilder builder = new StringBuilder();
                        TextView nameView = (TextView) this.findCachedView(ViewIds.name1);
                        String body = builder.append(nameView.getText()).append('-').append(this.getString(R.string.app_name)).toString();
                        String packageName = this.getAppPackageName();
                        wechatModel = new WechatModel(outTradeNo, totalFee, body, packageName, "https://www.baidu.com/");
                    }
            }

            if (wechatModel == null) {
                Toast toast = Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT);
                toast.show();
                this.finish();
            } else {
                this.showLoading("正在支付，请稍后...");
                // Resets the update attempts before each WeChat order, because the callbacks share
                // and decrement this field.
                this.retryCount = 3;
                // The result comes back through WechatPayCallback, which carries outTradeNo so
                // that the later server update uses the same order number.
                WechatPayTools.wechatPayUnifyOrder(this,
                        "YOUR_WECHAT_APP_ID",
                        "YOUR_WECHAT_MCH_ID",
                        "YOUR_WECHAT_API_KEY",
                        wechatModel,
                        new WechatPayCallback(this, outTradeNo));
            }
        }
    }

    /**
     * Stores the given user as current, sets AdConfig.vipUnlocked, and finishes with RESULT_OK. It
     * is reached both from the server-confirmed path and from the local fallback path in the
     * update callbacks.
     */
    private final void onVipOpenSuccess(User user) {
        Toast toast = Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT);
        toast.show();
        UserManager.getInstance().updateUser(user);
        AdConfig.vipUnlocked = true;
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    /**
     * Looks a view up once and keeps it by id. A null lookup is stored too, but because get then
     * returns null it is looked up again on the next call. Callers cast the result, so each id
     * must belong to a view of the cast type.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View cached = this.viewCache.get(viewId);
        View view;
        if (cached == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        } else {
            view = cached;
        }

        return view;
    }

    /**
     * One click handler that dispatches by comparing the clicked view by identity with cached
     * views. The payment icons flip wechatSelected and their images. The tier cards set
     * curVipType, selection, backgrounds and button text. The open button starts payment, and the
     * privacy link opens PrivacyActivity. A view that matches none of these does nothing.
     */
    @SuppressLint({"SetTextI18n"})
    public final void vipBtnClick(View view) {
        if (view == this.findCachedView(ViewIds.payWechat)) {
            this.wechatSelected = true;
            ((ImageView) this.findCachedView(ViewIds.payWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_sel);
            ((ImageView) this.findCachedView(ViewIds.payAli)).setImageResource(R.mipmap.login_vip_ali_pay_nor);
        } else if (view == this.findCachedView(ViewIds.payAli)) {
            this.wechatSelected = false;
            ((ImageView) this.findCachedView(ViewIds.payWechat)).setImageResource(R.mipmap.login_vip_wechat_pay_nor);
            ((ImageView) this.findCachedView(ViewIds.payAli)).setImageResource(R.mipmap.login_vip_ali_pay_sel);
        } else {
            TextView openVip;
            StringBuilder builder;
            LinearLayout layout;
            if (view == this.findCachedView(ViewIds.vipLayout1)) {
                this.curVipType = "永久会员";
                openVip = (TextView) this.findCachedView(ViewIds.openVip);
                builder = new StringBuilder();
                TextView price1 = (TextView) this.findCachedView(ViewIds.price1);
                openVip.setText(builder.append(price1.getText()).append("  开通VIP").toString());
                layout = (LinearLayout) this.findCachedView(ViewIds.vipLayout1);
                layout.setSelected(true);
                layout = (LinearLayout) this.findCachedView(ViewIds.vipLayout2);
                layout.setSelected(false);
                layout = (LinearLayout) this.findCachedView(ViewIds.vipLayout3);
                layout.setSelected(false);
                ((LinearLayout) this.findCachedView(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_check1);
                ((LinearLayout) this.findCachedView(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
                ((LinearLayout) this.findCachedView(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            } else if (view == this.findCachedView(ViewIds.vipLayout2)) {
                this.curVipType = "年度会员";
                openVip = (TextView) this.findCachedView(ViewIds.openVip);
                builder = new StringBuilder();
                TextView price2 = (TextView) this.findCachedView(ViewIds.price2);
                openVip.setText(builder.append(price2.getText()).append("  开通VIP").toString());
                // The first card has its own normal1 and check1 images, while the other two share
                // normal and check.
                layout = (LinearLayout) this.findCachedView(ViewIds.vipLayout1);
                layout.setSelected(false);
                layout = (LinearLayout) this.findCachedView(ViewIds.vipLayout2);
                layout.setSelected(true);
                layout = (LinearLayout) this.findCachedView(ViewIds.vipLayout3);
                layout.setSelected(false);
                ((LinearLayout) this.findCachedView(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
                ((LinearLayout) this.findCachedView(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_check);
                ((LinearLayout) this.findCachedView(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);
            } else if (view == this.findCachedView(ViewIds.vipLayout3)) {
                this.curVipType = "月度会员";
                openVip = (TextView) this.findCachedView(ViewIds.openVip);
                builder = new StringBuilder();
                TextView price3 = (TextView) this.findCachedView(ViewIds.price3);
                openVip.setText(builder.append(price3.getText()).append("  开通VIP").toString());
                layout = (LinearLayout) this.findCachedView(ViewIds.vipLayout1);
                layout.setSelected(false);
                layout = (LinearLayout) this.findCachedView(ViewIds.vipLayout2);
                layout.setSelected(false);
                layout = (LinearLayout) this.findCachedView(ViewIds.vipLayout3);
                layout.setSelected(true);
                ((LinearLayout) this.findCachedView(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
                ((LinearLayout) this.findCachedView(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal);
                ((LinearLayout) this.findCachedView(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_check);
            } else if (view == this.findCachedView(ViewIds.openVip)) {
                // An existing member only gets a tip, and no order is created.
                if (UserManager.getInstance().isVip()) {
                    this.showTip((QMUITopBarLayout) this.findCachedView(ViewIds.topBar), "您已经是会员了");
                    return;
                }

                // A null or empty price means prices never loaded or no goods matches the selected
                // tier.
                String price = this.findVipPrice();
                if (price == null || price.length() == 0) {
                    this.showTip((QMUITopBarLayout) this.findCachedView(ViewIds.topBar), "会员数据加载失败");
                    return;
                }

                boolean useWechat = this.wechatSelected;
                // The price must be a whole-number string; a value such as 9.9 makes parseInt
                // throw. WeChat then receives price times 100 and Alipay the price itself, so a
                // price of 98 becomes 9800 and 98 respectively.
                int priceValue = Integer.parseInt(price);
                if (useWechat) {
                    // WeChat Pay expects the amount in fen
                    this.payWithWechat(priceValue * 100);
                } else {
                    this.payWithAlipay(priceValue);
                }
            } else if (view == this.findCachedView(ViewIds.privacyLink)) {
                PrivacyActivity.Companion.start(this, 2);
            }
        }

    }
}
