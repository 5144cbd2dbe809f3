package com.zenratro.meter.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zenratro.meter.R;
import com.zenratro.meter.entity.MediaModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体选择网格：点击切换选中，最多选 max 个。
 */
public class MediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /**
     * With a max of 3, a fourth tap calls the listener and changes nothing.
     */
    private final int max;
    // Kept apart from the data, so a new list from setList keeps the choice (matched by path).
    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    private OnSelectionChangeListener onSelectionChangeListener;

    public MediaAdapter(List<MediaModel> list, int max) {
        super(R.layout.item_media, list);
        this.max = max;
        // A tap toggles selection and never opens the item.
        setOnItemClickListener((adapter, view, position) -> toggle(position));
    }

    public MediaAdapter(List<MediaModel> list, int max, List<MediaModel> selected) {
        this(list, max);
        // The earlier choice is restored; it is matched by path, so these need not be the same
        // objects as the list's.
        selectedItems.addAll(selected);
    }

    @Override
    protected void convert(BaseViewHolder holder, MediaModel item) {
        ImageView imageView = holder.getView(R.id.iv_media);
        Glide.with(imageView.getContext()).load(item.getPath()).into(imageView);

        // 图片不显示时长
        TextView durationView = holder.getView(R.id.tv_duration);
        if (item.getFlag() == 0) {
            durationView.setVisibility(View.GONE);
        } else {
            durationView.setVisibility(View.VISIBLE);
            durationView.setText(item.getDurationText());
        }

        // Whether the overlay shows is decided by path, not by object identity.
        holder.getView(R.id.view_selected).setVisibility(indexOfSelected(item) >= 0 ? View.VISIBLE : View.GONE);
    }

    private void toggle(int position) {
        MediaModel item = getItem(position);
        int index = indexOfSelected(item);
        if (index >= 0) {
            // Deselecting is always allowed, even at max.
            selectedItems.remove(index);
        } else if (selectedItems.size() >= max) {
            // 超出最大数量，交给页面提示
            onSelectionChangeListener.onSelectionChanged();
            return;
        } else {
            selectedItems.add(item);
        }
        // Only the tapped tile is rebound.
        notifyItemChanged(position);
    }

    /**
     * Returns the index of the first selected item with the same path, or -1.
     */
    private int indexOfSelected(MediaModel item) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getPath().equals(item.getPath())) {
                return i;
            }
        }
        return -1;
    }

    public ArrayList<MediaModel> getSelectedItems() {
        // This is the live list, so changes the caller makes show up in the adapter.
        return selectedItems;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.onSelectionChangeListener = listener;
    }

    /**
     * Called when a tap would select more than max items.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged();
    }
}
