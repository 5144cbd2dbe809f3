package com.zenratro.meter.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.zenratro.meter.R;
import com.zenratro.meter.ViewIds;
import com.zenratro.meter.base.BaseActivity;
import com.zenratro.meter.manager.CustomerService;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;

/**
 * @desc 关于我们
 */
public final class AboutUsActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }
    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).setTitle("关于我们");
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
        onBackPressed();
      }
    });
    TextView tv_app_version = (TextView) findCachedView(ViewIds.tv_app_version);
    // The version shown here is fixed in code, so it has to be changed by hand with each release.
    tv_app_version.setText("V1.4");
    TextView tv_customer_service = (TextView) findCachedView(ViewIds.tv_customer_service);
    tv_customer_service.setText("客服QQ: " +CustomerService.qqNumber);
    TextView tv_service_des =(TextView) findCachedView(ViewIds.tv_service_des);
    // The support hours are fixed text and do not depend on the QQ number shown above.
    tv_service_des.setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n" +
        "非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！");

  }

    private HashMap viewCache;

    /**
     * Looks up views by id once and caches them. A null lookup result is not kept, so it is looked
     * up again on the next call.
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
