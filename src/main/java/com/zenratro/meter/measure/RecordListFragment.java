/*
 * Shows every stored sound-level record in a list, highest id first, and opens the matching result
 * screen when a row is tapped. initViews sets up the adapter before loading rows, and a
 * RefreshRecordListEvent, such as the one posted after a delete, reloads the list from the
 * database. A row whose file no longer exists opens a dialog that can delete the record. Views are
 * looked up through a per-fragment id cache that onDestroyView clears.
 */
package com.zenratro.meter.measure;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenratro.meter.R;
import com.zenratro.meter.ViewIds;
import com.zenratro.meter.activity.MeasureResultActivity;
import com.zenratro.meter.activity.RecordVideoResultActivity;
import com.zenratro.meter.activity.TakePictureResultActivity;
import com.zenratro.meter.base.BaseFragment;
import com.zenratro.meter.entity.DecibelsModel;
import com.zenratro.meter.entity.RefreshRecordListEvent;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public final class RecordListFragment extends BaseFragment {
    private HashMap viewCache;
    private BaseQuickAdapter<DecibelsModel, BaseViewHolder> listAdapter;

    /**
     * Needs setupList to have run first, because it writes into listAdapter; setList replaces the
     * whole list rather than appending to it.
     */
    private void loadRecords() {
        // 加载数据
        List<DecibelsModel> recordList = LitePal.order("id desc").find(DecibelsModel.class);

        // 刷新数据
        listAdapter.setList(recordList);
    }

    private void setupList() {
       // Starts with no data; loadRecords fills it later.
       listAdapter = new BaseQuickAdapter<DecibelsModel, BaseViewHolder>(R.layout.item_record_list, null) {
           @Override
           protected void convert(BaseViewHolder holder, DecibelsModel item) {
               // 0：测量值；1：视频；2：图片
               switch (item.getType()) {
                   // Measured values get a fixed audio icon and no play overlay.
                   case 0:
                       holder.setGone(R.id.iv_play, true);
                       holder.setImageResource(R.id.iv_image, R.mipmap.ic_audio_icon);
                       break;
                   // Videos show the play overlay over an image that Glide loads from filePath;
                   // pictures below load the same way without the overlay. A type outside 0 to 2
                   // matches no case, and only the texts below are set.
                   case 1:
                       holder.setGone(R.id.iv_play, false);
                       Glide.with(mContext)
                               .load(item.getFilePath())
                               .into((ImageView) holder.getView(R.id.iv_image));
                       break;
                   case 2:
                       holder.setGone(R.id.iv_play, true);
                       Glide.with(mContext)
                               .load(item.getFilePath())
                               .into((ImageView) holder.getView(R.id.iv_image));
                       break;
               }

               holder.setText(R.id.tv_time, item.getTime());
               holder.setText(R.id.tv_location, item.getLocation());
               holder.setText(R.id.tv_min, item.getMin());
               holder.setText(R.id.tv_avg, item.getAvg());
               holder.setText(R.id.tv_max, item.getMax());
           }
        };

        listAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(final BaseQuickAdapter<?, ?> adapter, View view, final int position) {
                DecibelsModel item = listAdapter.getItem(position);
                // Every type, plain measurements included, opens only when filePath names an
                // existing file.
                if (com.blankj.utilcode.util.FileUtils.isFileExists(item.getFilePath())) {
                    switch (item.getType()) {
                        case 0:
                            MeasureResultActivity.Companion.startActivity(mContext, item, true);
                            break;
                        case 1:
                            // The stored readings go along as a float array, converted from the
                            // boxed Float list.
                            RecordVideoResultActivity.Companion.startActivity(mContext, item, CollectionsKt.toFloatArray(item.getDbList()), true);
                            break;
                        case 2:
                            TakePictureResultActivity.Companion.startActivity(mContext, item, true);
                            break;
                    }
                } else {
                    // Cancel just closes the dialog; confirm deletes the record, and the
                    // RefreshRecordListEvent that follows makes refresh reload this list.
                    com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(mActivity);
                    builder.setTitle("此数据的文件已经丢失或者损坏。是否删除该条记录？");
                    builder.addAction("取消", CancelDialogListener.INSTANCE);
                    builder.addAction("确认", new ConfirmDeleteListener(item));

                    builder.show();
                }
            }
        });

        RecyclerView recycler_view = (RecyclerView) findCachedView(ViewIds.recycler_view);
        recycler_view.setAdapter(listAdapter);

        recycler_view.setLayoutManager(new LinearLayoutManager(mContext));

        ((RecyclerView) findCachedView(ViewIds.recycler_view)).setHasFixedSize(true);

        // 设置空图
        listAdapter.setEmptyView(R.layout.layout_not_empty);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_record_list;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findCachedView(ViewIds.topbar)).setTitle("历史记录");

        // 显示记录列表
        setupList();

        // 加载数据
        loadRecords();
    }

    /**
     * Cached Views belong to the destroyed hierarchy; clearing the cache forces the next lookup to
     * search the new root view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }

    }

    /**
     * Returns a View by id and caches each lookup, creating the map on first use. Before the
     * fragment has a root view it returns null without caching. An id that findViewById also
     * misses is stored as null and is simply searched again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);

        if (view == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Runs on the main thread, where adapter updates have to happen, and reloads the full list
     * from the database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void refresh(RefreshRecordListEvent event) {
        loadRecords();
    }
}
