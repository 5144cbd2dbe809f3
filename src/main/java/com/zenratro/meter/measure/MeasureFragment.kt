/*
 * A sound-level measuring screen: it records audio to a timestamped .amr file, turns the
 * recorder's amplitude into a decibel reading every 100 ms on the main looper, and shows the
 * current, minimum and maximum values plus a needle. Taps on the measure and camera buttons only
 * record a pending action, and onGateOpened later carries it out by asking for permissions. When
 * no address is known yet, it first runs a one-shot AMap location. The location listener can then
 * start a measurement that was waiting on it through pendingRecord. Stopping saves a DecibelsModel
 * from the collected samples and the on-screen min and max, posts it on EventBus and opens the
 * result screen.
 */
package com.zenratro.meter.measure

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.constraintlayout.widget.ConstraintLayout
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.zenratro.meter.App
import com.zenratro.meter.R
import com.zenratro.meter.activity.Camera2RecordActivity
import com.zenratro.meter.activity.MeasureResultActivity
import com.zenratro.meter.ads.AdGateActivity
import com.zenratro.meter.entity.DecibelsModel
import com.zenratro.meter.entity.RefreshRecordListEvent
import com.zenratro.meter.util.AudioRecorder
import com.zenratro.meter.util.FileUtils
import com.zenratro.meter.util.PermissionUtils
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.fragment_measure.*
import org.greenrobot.eventbus.EventBus
import java.io.File
import kotlin.math.log10

class MeasureFragment : AdGateActivity() {
    private lateinit var mLocationClient: AMapLocationClient
    /**
     * Gates the sampling loop: the handler stops rescheduling as soon as this is false.
     */
    private var measuring = false
    /**
     * True only after a successful fix has put an address into tv_location.
     */
    private var locationReady = false
    /**
     * Set when a measure tap had to wait for a location fix; the listener consumes it.
     */
    private var pendingRecord = false
    /**
     * 0f means no reading yet; both are reset to 0 after each stop, so the next run starts fresh.
     */
    private var minValue = 0f
    private var maxValue = 0f
    private val mRecorder = AudioRecorder()
    /**
     * Holds the latest raw recorder amplitude; the first sample overwrites the starting value
     * before it is read.
     */
    private var amplitude = 10000f
    private val MESSAGE_SAMPLING = 0x1001
    private val MESSAGE_INTERVAL: Long = 100
    /**
     * Holds decibel readings (volumeReference), one per accepted sample, not raw amplitudes;
     * saveRecord averages them.
     */
    private val mAmplitudes = arrayListOf<Float>()
    /**
     * -1 is none, 0 is measure and 1 is camera; the button taps set it and onGateOpened consumes
     * it once.
     */
    private var pendingAction = -1


    override fun getLayoutId(): Int {
        return R.layout.fragment_measure
    }

    override fun initViews() {
        // 顶部栏偏移
        val layoutParams = tv_location.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.topMargin = QMUIStatusBarHelper.getStatusbarHeight(context) + SizeUtils.dp2px(8f)
        tv_location.layoutParams = layoutParams

        initLocationClient()
        setupButtons()
    }

    override fun onGateOpened() {
        super.onGateOpened()
        // Runs posted on the view. pendingAction is reset to -1 at the end of the block, so each
        // tap is acted on at most once.
        view_bg.post {
            if (pendingAction == 0) {
                // Without an address, measuring waits: after location permission it sets
                // pendingRecord and requests a fix, and the listener then asks for audio
                // permission and starts.
                if (locationReady) {
                    PermissionUtils.requestPermissions(this, object : PermissionUtils.PermissionCallback {
                        override fun onGranted() {
                            toggleMeasuring()
                        }
                    }, Manifest.permission.RECORD_AUDIO)
                } else {
                    PermissionUtils.requestPermissions(this, object : PermissionUtils.PermissionCallback {
                        override fun onGranted() {
                            pendingRecord = true
                            showLocating()
                        }
                    }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                }
            } else if (pendingAction == 1) {
                if (locationReady) {
                    PermissionUtils.requestPermissions(
                        this,
                        object : PermissionUtils.PermissionCallback {
                            override fun onGranted() {
                                // The camera screen gets the current address text as the LOCATION
                                // extra.
                                val intent = Intent(context, Camera2RecordActivity::class.java)
                                intent.putExtra("LOCATION", tv_location.text.toString())
                                startActivity(intent)
                            }
                        },
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                } else {
                    PermissionUtils.requestPermissions(this, object : PermissionUtils.PermissionCallback {
                        override fun onGranted() {
                            // Nothing is queued here, unlike the measure path, so the camera opens
                            // only on a later tap once the fix is in.
                            showLocating()
                        }
                    }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                }
            }
            pendingAction = -1
        }
    }

    override fun onDestroyView() {
        // A running measurement ends with its view: the recorder is let go and the sampling loop,
        // which runs only while measuring, stops. The location client goes too; a new view makes
        // its own.
        measuring = false
        mRecorder.stop()
        mLocationClient.onDestroy()
        super.onDestroyView()
    }

    private fun setupButtons() {
        view_bg.post {
            val layoutParams = iv_pointer.layoutParams as ConstraintLayout.LayoutParams
            // Runs after layout because view_bg has no height before that; the needle's top margin
            // is a fixed fraction of the background height.
            layoutParams.topMargin = (view_bg.height * 0.671875).toInt()
            iv_pointer.layoutParams = layoutParams
        }
        // Level 1 is shown while idle and level 2 while measuring.
        ib_measure.setImageLevel(1)
        ib_measure.setOnClickListener {
            // A running measurement stops at once; the gate stands before starting one.
            if (measuring) {
                toggleMeasuring()
            } else {
                pendingAction = 0
                requestAudioPermission()
            }
        }
        ib_camera.setOnClickListener {
            // The camera cannot be opened during a measurement.
            if(measuring){
                ToastUtils.showShort("请先停止测量")
            }else{
                pendingAction = 1
                requestCameraPermission()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initLocationClient() {
        mLocationClient = AMapLocationClient(App.getContext())
        mLocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                // Every callback, success or not, re-enables the label that showLocating disabled
                // and stops the client, so each request yields one fix.
                tv_location.isEnabled = true
                mLocationClient.stopLocation()
                if (location != null && location.errorCode == 0) {
                    // The address parts are joined with no separators.
                    tv_location.text =
                        location.city + location.district + location.street + location.streetNum
                    locationReady = true
                    if (pendingRecord) {
                        // Cleared before asking, so a second fix cannot start a second
                        // measurement.
                        pendingRecord = false
                        PermissionUtils.requestPermissions(
                            this@MeasureFragment,
                            object : PermissionUtils.PermissionCallback {
                                override fun onGranted() {
                                    toggleMeasuring()
                                }
                            },
                            Manifest.permission.RECORD_AUDIO
                        )
                    }
                } else {
                    locationReady = false
                    // A measurement waiting for this fix is dropped, so a later fix starts none.
                    pendingRecord = false
                    tv_location.text = "定位失败"
                    // A failed fix or a null location lands here. Error code 12 gets the message
                    // telling the user to turn on location in settings.
                    if (location?.errorCode == 12) ToastUtils.showShort("定位失败！请在设置中打开定位开关")
                }
            }
        })
        // 已有定位权限时直接开始定位
        if (
            com.hjq.permissions.XXPermissions.isGranted(
                mContext,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        ) {
            showLocating()
        }
    }

    private fun beginLocating() {
        val option = AMapLocationClientOption()
        option.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        option.isOnceLocationLatest = true
        option.isNeedAddress = true
        option.httpTimeOut = 10000
        // Stopping before starting makes a request that is already running restart with these
        // options.
        mLocationClient.setLocationOption(option)
        mLocationClient.stopLocation()
        mLocationClient.startLocation()
    }

    private fun toggleMeasuring() {
        if (measuring) {
            // measuring goes false first, so the next sampling message ends the loop instead of
            // rescheduling.
            measuring = false
            mRecorder.stop()
            ib_measure.setImageLevel(1)
            // saveRecord reads tv_min and tv_max here, before they are reset to 0 below, so this
            // order must stay.
            MeasureResultActivity.startActivity(mActivity, saveRecord(), false)
            iv_pointer.rotation = 0f
            tv_min.text = "0"
            tv_max.text = "0"
            tv_value.text = "0"
            minValue = 0f
            maxValue = 0f
        } else {
            // The file name is the start time in millis, and saveRecord parses it back into the
            // record's time, so it must stay digits plus .amr.
            val file = FileUtils.createFile(App.getContext().audioPath + "/" + System.currentTimeMillis() + ".amr")
            if (file != null) {
                startRecording(file)
                // The list holds only this run's readings, because the first sample is queued 100
                // ms after the start.
                mAmplitudes.clear()
            } else {
                ToastUtils.showShort("创建文件失败")
            }
        }
    }

    private fun saveRecord(): DecibelsModel {
        // 平均值取本次测量的分贝样本均值
        val avgDb = mAmplitudes.sum() / mAmplitudes.size
        return DecibelsModel().also {
            it.avg = avgDb.toInt().toString()
            it.min = tv_min.text.toString()
            it.max = tv_max.text.toString()
            // Example: a file named 12345.amr gives the time formatted from 12345 millis.
            it.time = TimeUtils.millis2String(mRecorder.outputFile.name.replace(".amr", "").toLong())
            it.type = 0
            it.filePath = mRecorder.outputFile.absolutePath
            it.location = tv_location.text.toString()
            // The record is saved before the event is posted, so listeners that reload records see
            // it.
            it.save()
            EventBus.getDefault().post(RefreshRecordListEvent())
        }
    }

    private fun showLocating() {
        tv_location.text = "正在定位中..."
        tv_location.isEnabled = false
        beginLocating()
    }

    private fun startRecording(file: File) {
        try {
            mRecorder.setOutputFile(file)
            if (mRecorder.start()) {
                // The first sample follows 100 ms later. measuring is set only after start
                // succeeds, so a failed start leaves the loop off.
                mSampleHandler.sendEmptyMessageDelayed(MESSAGE_SAMPLING, MESSAGE_INTERVAL)
                measuring = true
                ib_measure.setImageLevel(2)
            } else {
                showTip(ib_measure, "启动录音失败")
            }
        } catch (e: Exception) {
            showTip(ib_measure, "录音机已被占用或录音权限被禁止")
            e.printStackTrace()
        }
    }

    private val mSampleHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The handler continues only while measuring and when no other sampling message is
            // queued, so an extra chain stops itself and one message per interval remains.
            if (!hasMessages(MESSAGE_SAMPLING) && measuring) {
                amplitude = mRecorder.amplitude
                // Readings outside (0, 1000000) are skipped. Example: amplitude 1000 gives 20 × 3
                // = 60, which goes to updateReference; the screen shows volumeReference.
                if (amplitude > 0 && amplitude < 1000000) {
                    val latest = 20 * log10(amplitude).toFloat()
                    AudioRecorder.updateReference(latest)
                    // 0f counts as no minimum yet, so the first accepted reading sets both min and
                    // max.
                    if (minValue == 0f || minValue > AudioRecorder.volumeReference) {
                        minValue = AudioRecorder.volumeReference
                        tv_min.text = minValue.toInt().toString()
                    }
                    if (maxValue == 0f || maxValue < AudioRecorder.volumeReference) {
                        maxValue = AudioRecorder.volumeReference
                        tv_max.text = maxValue.toInt().toString()
                    }
                    mAmplitudes.add(AudioRecorder.volumeReference)
                    tv_value.text = AudioRecorder.volumeReference.toInt().toString()
                    // 指针旋转角度：0~120dB 对应 0~180°
                    val db = AudioRecorder.volumeReference
                    val max = 120f
                    // Example: 60 dB gives 60 × 180 / 120 = 90°. Values above 120 pin the needle
                    // at 180° and values below 1 at 0°.
                    iv_pointer.rotation =
                        if (db > max) 180f else if (db < 1) 0f else (AudioRecorder.volumeReference * 180 / max)
                }
                // The handler reschedules even after a skipped reading, so the loop keeps running
                // until measuring turns false.
                sendEmptyMessageDelayed(MESSAGE_SAMPLING, MESSAGE_INTERVAL)
            }
        }
    }
}
