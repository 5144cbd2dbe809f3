package com.zenratro.meter.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratro.meter.R;
import com.zenratro.meter.ViewIds;
import com.zenratro.meter.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

/**
 * @desc 给点建议
 */
public final class FeedbackActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).setTitle("给点建议");
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
            }
        });

        ((TextView) findCachedView(ViewIds.tv_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The feedback text is not sent anywhere. A tap only thanks the user and closes
                // the screen.
                Toast.makeText(FeedbackActivity.this, "谢谢您的宝贵建议~", Toast.LENGTH_LONG).show();
                finish();
            }
        });

    }

    private HashMap viewCache;

    /**
     * Lazily caches views by id. A null lookup result is not kept, so it is looked up again later.
     */
    public View findCachedView(int resId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(resId);
        if (view == null) {
            view = findViewById(resId);
            viewCache.put(resId, view);
        }
        return view;
    }
}
