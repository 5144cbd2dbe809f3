package com.zenratro.meter.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenratro.meter.R;
import com.zenratro.meter.base.BaseActivity;
import com.zenratro.meter.loginAndVip.model.PolicyModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;

import io.reactivex.rxjava3.functions.Consumer;
import rxhttp.wrapper.param.RxHttp;

/**
 * Policy pages loaded from the server: 0 用户协议, 1 隐私政策, 2 会员协议.
 */
public final class PrivacyActivity extends BaseActivity {
    /**
     * Indexed by the "kind" extra, in the order of the kinds 0 to 2 listed above.
     */
    private static final String[] TITLES = {"用户协议", "隐私政策", "会员协议"};
    public static final PrivacyActivity.Companion Companion = new PrivacyActivity.Companion();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    protected void initViews() {
        // Without the extra, kind 0 (用户协议) is shown.
        int kind = getIntent().getIntExtra("kind", 0);
        QMUITopBarLayout topBar = findViewById(R.id.topbar);
        topBar.setTitle(TITLES[kind]);
        topBar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                finish();
            }
        });
        loadPolicy(kind);
    }

    /**
     * Shows the policy text of the kind; a failed request or a reply without text shows a message
     * in its place.
     */
    private void loadPolicy(int kind) {
        final TextView content = findViewById(R.id.tv_content);
        // The same kind goes to the server as the "type" field, so the titles and the server types
        // share one numbering.
        RxHttp.postForm("api/queryPolicyByType")
                .add("type", String.valueOf(kind))
                .asClass(PolicyModel.class)
                .to(RxLife.toMain(this)).subscribe(new Consumer<PolicyModel>() {
            @Override
            public final void accept(PolicyModel model) {
                // A success code and a body are both needed; if either is missing, the load-failed
                // message is shown.
                if (model.code == PolicyModel.SUCCESSCODE && model.obj != null) {
                    content.setText(model.obj.privContent);
                } else {
                    content.setText("加载失败，请稍后重试");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                content.setText("网络异常，请稍后重试");
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public final void start(Context context, int kind) {
            Intent intent = new Intent(context, PrivacyActivity.class);
            // The key must match the one initViews reads.
            intent.putExtra("kind", kind);
            context.startActivity(intent);
        }
    }
}
