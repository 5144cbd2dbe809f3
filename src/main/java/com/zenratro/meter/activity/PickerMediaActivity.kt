/*
 * Shows the device's pictures, videos or audio in a four-column grid and returns the items the
 * user picks. The launch intent supplies a PickerMediaParameter, which sets the media type, the
 * max and min counts and the title words, plus an optional list of items to preselect. Media loads
 * only after the storage permission is granted, and each loader's callback fills the adapter
 * before the empty view is updated. Confirming checks the selection against the limits before the
 * result is set.
 */
package com.zenratro.meter.activity

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.zenratro.meter.R
import com.zenratro.meter.ViewIds
import com.zenratro.meter.adapter.MediaAdapter
import com.zenratro.meter.ads.AdActivity
import com.zenratro.meter.entity.MediaModel
import com.zenratro.meter.entity.PickerMediaParameter
import com.zenratro.meter.util.MediaUtils
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import java.util.ArrayList

class PickerMediaActivity : AdActivity() {
    override fun getLayoutId() = R.layout.activity_picker_media

    private lateinit var adapter: MediaAdapter
    /**
     * Comes from the intent, or from the default constructor when the extra is missing, so the
     * defaults then decide the type, max and min.
     */
    private lateinit var pickerMediaParameter: PickerMediaParameter
    /**
     * The noun for the media kind, reused in the bar title, tips and empty-view text; any type
     * other than picture or video counts as audio.
     */
    private lateinit var title: String

    override fun initView() {
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).run {
            addLeftBackImageButton().setOnClickListener { finish() }
            addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener {
                confirmSelection()
            }
        }

        pickerMediaParameter = intent.getParcelableExtra<PickerMediaParameter>(PickerMediaParameter.PICKER_MEDIA) ?: PickerMediaParameter()
        title = when (pickerMediaParameter.type) {
            PickerMediaParameter.TYPE_PICTURE -> "图片"
            PickerMediaParameter.TYPE_VIDEO -> "视频"
            else -> "音频"
        }
        findViewById<QMUITopBarLayout>(ViewIds.top_bar).setTitle("选择$title")

        // Preselected items reach the adapter only when the list is non-empty, so a missing or
        // empty extra both use the two-argument constructor.
        val selectedList = intent.getParcelableArrayListExtra<MediaModel>(PickerMediaParameter.PICKER_MEDIA_DATA)
        adapter =
            if (!selectedList.isNullOrEmpty()) {
                MediaAdapter(ArrayList(), pickerMediaParameter.max, selectedList)
            } else {
                MediaAdapter(ArrayList(), pickerMediaParameter.max)
            }
        adapter.setOnSelectionChangeListener(object : MediaAdapter.OnSelectionChangeListener {
            override fun onSelectionChanged() {
                // Counter word for the tip: picture uses one word and every other type another, so
                // max 9 pictures reads as 最多9张图片.
                val unit = if (pickerMediaParameter.type == PickerMediaParameter.TYPE_PICTURE) "张" else "个"
                showTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "最多${pickerMediaParameter.max}$unit$title")
            }
        })

        findViewById<RecyclerView>(ViewIds.recycler_picker_media).run {
            layoutManager = GridLayoutManager(this@PickerMediaActivity, 4)
            adapter = this@PickerMediaActivity.adapter
            (itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }

        // Loading starts only when every requested permission is granted; partial or denied
        // results both show the denied empty view instead.
        val permissions = XXPermissions.with(this)
        permissions.permission("android.permission.MANAGE_EXTERNAL_STORAGE")
        permissions.request(object : OnPermissionCallback {
            override fun onGranted(grantedPermissions: List<String>, allGranted: Boolean) {
                if (allGranted) {
                    loadMediaByType()
                } else {
                    showPermissionDenied()
                }
            }

            override fun onDenied(deniedPermissions: List<String>, never: Boolean) {
                showPermissionDenied()
            }
        })

        showBannerAd(findViewById<FrameLayout>(ViewIds.banner_view))
    }

    /**
     * Reloads only if the permission is now held, showing a loading state first; otherwise the
     * current empty view stays as it is.
     */
    override fun refreshPage() {
        super.refreshPage()
        if (XXPermissions.isGranted(this, "android.permission.MANAGE_EXTERNAL_STORAGE")) {
            findViewById<QMUIEmptyView>(ViewIds.empty_view).show(true, "正在加载...", null, null, null)
            loadMediaByType()
        }
    }

    /**
     * Uses the same type mapping as the title, so an unknown type loads audio.
     */
    private fun loadMediaByType() {
        when (pickerMediaParameter.type) {
            PickerMediaParameter.TYPE_PICTURE -> loadImages()
            PickerMediaParameter.TYPE_VIDEO -> loadVideos()
            else -> loadAudio()
        }
    }

    /**
     * Each loader swaps the adapter's whole list for the callback result and then updates the
     * empty view; the three differ only in which MediaUtils call they make.
     */
    private fun loadImages() {
        MediaUtils.loadImages(this, object : MediaUtils.MediaCallback {
            override fun onLoaded(mediaList: ArrayList<MediaModel>) {
                adapter.setList(mediaList)
                updateEmptyView()
            }
        })
    }

    private fun loadVideos() {
        MediaUtils.loadVideos(this, object : MediaUtils.MediaCallback {
            override fun onLoaded(mediaList: ArrayList<MediaModel>) {
                adapter.setList(mediaList)
                updateEmptyView()
            }
        })
    }

    private fun loadAudio() {
        MediaUtils.loadAudios(this, object : MediaUtils.MediaCallback {
            override fun onLoaded(mediaList: ArrayList<MediaModel>) {
                adapter.setList(mediaList)
                updateEmptyView()
            }
        })
    }

    /**
     * When items exist, hides the empty view and shows the grid; when there are none, shows the
     * no-media text without a progress spinner and leaves the grid's visibility untouched.
     */
    private fun updateEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(ViewIds.empty_view).hide()
            findViewById<RecyclerView>(ViewIds.recycler_picker_media).visibility = View.VISIBLE
        } else {
            findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "暂无$title", null, null, null)
        }
    }

    private fun confirmSelection() {
        val selectedItems = adapter.getSelectedItems()
        // The empty check runs before the min check, so even a min of 0 or 1 still needs at least
        // one item.
        if (selectedItems.isEmpty()) {
            showTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "请选择$title")
            return
        }
        // With min 3 and two picked pictures the tip reads 最少3张图片, and the screen stays open.
        if (selectedItems.size < pickerMediaParameter.min) {
            val unit = if (pickerMediaParameter.type == PickerMediaParameter.TYPE_PICTURE) "张" else "个"
            showTip(findViewById<QMUITopBarLayout>(ViewIds.top_bar), "最少${pickerMediaParameter.min}$unit$title")
            return
        }
        val intent = Intent()
        // The result extra reuses the key PICKER_MEDIA, the same key the launch parameters
        // are read from, so callers must read the selection list under that key.
        intent.putExtra(PickerMediaParameter.PICKER_MEDIA, selectedItems)
        // The picker's own RESULT_OK (1000) is what callers compare against, not Activity's;
        // finishing without a selection leaves the default canceled result.
        setResult(PickerMediaParameter.RESULT_OK, intent)
        finish()
    }

    /**
     * The button only opens the permission settings page and does not reload anything here; media
     * loads later only through refreshPage or a fresh launch.
     */
    private fun showPermissionDenied() {
        findViewById<QMUIEmptyView>(ViewIds.empty_view).show(false, "未授予访问存储权限，无法访问本地$title！", "", "去授权",
            View.OnClickListener {
                XXPermissions.startPermissionActivity(this@PickerMediaActivity, "android.permission.MANAGE_EXTERNAL_STORAGE")
            })
    }
}
