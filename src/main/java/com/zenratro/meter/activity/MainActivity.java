/*
 * Main screen that hosts three pages in a pager the user cannot swipe, switched by a bottom tab
 * segment, with a banner ad below. initView first builds the tabs and then attaches the fragment
 * adapter and links the segment to the pager, so tab position i selects fragment i; the tab list
 * and the fragment list must stay in the same order. Every view lookup goes through
 * findCachedView, which keeps each result in a map owned by this activity.
 */
package com.zenratro.meter.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.zenratro.meter.R;
import com.zenratro.meter.ViewIds;
import com.zenratro.meter.adapter.FragmentListAdapter;
import com.zenratro.meter.ads.AdActivity;
import com.zenratro.meter.base.PageItem;
import com.zenratro.meter.measure.MeasureFragment;
import com.zenratro.meter.measure.MineFragment;
import com.zenratro.meter.measure.RecordListFragment;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends AdActivity {
    /**
     * Created lazily on the first lookup; maps a boxed view id to the view found for it.
     */
    private HashMap viewCache;

    // Caches view lookups by id.
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = (View)this.viewCache.get(i);
        // A missing entry and a stored null both reach this branch, so an id with no matching view
        // is searched again on every call.
        if (view == null) {
            view = this.findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }
    
    @Override
    protected void initView() {
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        this.setupTabs();
        this.setupPager();
        // The banner is placed only after the tabs and pager are set up, into the fl_ad container
        // passed to the inherited showBannerAd.
        FrameLayout adContainer = (FrameLayout)this.findCachedView(ViewIds.fl_ad);
        this.showBannerAd(adContainer);
    }
    
    /**
     * The builder is shared, so each call changes only the two icons and the text; size, colours
     * and scale set earlier in setupTabs carry over to every tab built from it.
     */
    private final QMUITab buildTab(QMUITabBuilder builder, int normalResId, int selectedResId, String title) {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalResId));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedResId));
        builder.setText(title);
        QMUITab tab = builder.build(this);
        return tab;
    }
    
    private final void setupTabs() {
        ((QMUIViewPager)this.findCachedView(ViewIds.pager)).setSwipeable(false);
        QMUITabBuilder builder = ((QMUITabSegment)this.findCachedView(ViewIds.tab_segment)).tabBuilder();
        // The builder settings are applied once and shared by all three tabs built
        // below.
        builder.setSelectedIconScale(1.0F);
        // Both arguments are 10dp converted to pixels for this display, so selected and unselected
        // labels have the same size.
        builder.setTextSize(QMUIDisplayHelper.dp2px(this, 10), QMUIDisplayHelper.dp2px(this, 10));
        // The first colour is used for unselected tabs and the second for the selected tab.
        builder.setColor(Color.parseColor("#585858"), Color.parseColor("#38B7FE"));
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        ((QMUITabSegment)this.findCachedView(ViewIds.tab_segment)).addTab(this.buildTab(builder, R.mipmap.tab_1, R.mipmap.tab_1_select, "测量"));
        ((QMUITabSegment)this.findCachedView(ViewIds.tab_segment)).addTab(this.buildTab(builder, R.mipmap.tab_3, R.mipmap.tab_3_select, "记录"));
        ((QMUITabSegment)this.findCachedView(ViewIds.tab_segment)).addTab(this.buildTab(builder, R.mipmap.tab_4, R.mipmap.tab_4_select, "我的"));
        ((QMUITabSegment)this.findCachedView(ViewIds.tab_segment)).notifyDataChanged();
    }
    
    private final void setupPager() {
        ArrayList<PageItem> list = new ArrayList<>();
        // This order (measure, records, mine) must match the order in which setupTabs adds the
        // tabs.
        list.add(new MeasureFragment());
        list.add(new RecordListFragment());
        list.add(new MineFragment());
        QMUIViewPager pager = (QMUIViewPager)this.findCachedView(ViewIds.pager);
        pager.setAdapter(new FragmentListAdapter(this.getSupportFragmentManager(), list));
        // The limit equals the page count (3), so all three fragments stay created when switching
        // tabs. The following link passes false so the segment keeps the tabs built in setupTabs
        // rather than taking titles from the adapter.
        pager.setOffscreenPageLimit(list.size());
        ((QMUITabSegment)this.findCachedView(ViewIds.tab_segment)).setupWithViewPager(pager, false);
    }
}
