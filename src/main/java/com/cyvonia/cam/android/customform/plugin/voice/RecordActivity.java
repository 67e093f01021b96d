/*
 * A press-and-hold voice recorder screen. Pressing the record image starts a LogVoiceRecorder.
 * Dragging more than 100 px above the image arms cancel, and releasing then either discards the
 * clip or stops and saves it. The recorder posts mic volume levels, countdown and timeout messages
 * to micImageHandler. Each saved clip is wrapped in a BillVoice and posted to the record handler
 * held by CAMApp. When the clip count reaches maxCount - 1, the next clip also closes the screen.
 * A dim-screen wake lock is held only while a recording is in progress.
 */
package com.cyvonia.cam.android.customform.plugin.voice;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.newlog.utils.LogVoiceRecorder;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.FileUtils;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

public class RecordActivity extends BaseWatcherActivity {

    /**
     * Bundle keys for the message sent to recordHandler: the clip list, and whether the record
     * button should stay visible.
     */
    public static final String RECORDLIST = "recordlist";
    public static final String ISSHOWBTN = "showrecordbtn";
    private CAMApp camapp;
    /**
     * Taken from CAMApp in onCreate; each saved clip is posted here, so it must be non-null by the
     * time a recording is saved.
     */
    private RecordLayout.RecordFinishHandler recordHandler = null;
    private LayoutProportion lp;
    private int maxCount;
    /**
     * Becomes false only in the branch that handles the last allowed clip, which tells the
     * receiver to hide the record button.
     */
    private boolean isShowVoiceBtn = true;
    private ImageView micVolumeImage;
    private RelativeLayout recordingCenter_layout,recordBottom_layout;
    private TextView recordingHint;
    private ImageView recordImg,micImage;
    private FrameLayout other_layout;
    /**
     * 190dp converted to pixels; it is the base for both mic image sizes in getLayoutParams.
     */
    private int recordingContainerWidth;

    /**
     * Eight volume frames, indexed directly by msg.what (0 to 7) in micImageHandler.
     */
    private Drawable[] micImages;
    private PowerManager.WakeLock wakeLock;
    /**
     * Recreated on every ACTION_DOWN, so each message sent carries only the clip just recorded.
     */
    private ArrayList<BillVoice> recordList;
    private LogVoiceRecorder voiceRecorder;


    /**
     * Number of clips already recorded, taken from the intent (default 0) and incremented each
     * time a clip is sent without closing the screen.
     */
    private int voiceCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CheckHitUtil.initSystemBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_activity);
        // Up to 3 clips unless the caller passes "maxcount".
        maxCount = getIntent().getIntExtra("maxcount",3);
        voiceCount = getIntent().getIntExtra("extra_voice_count",0);
        camapp = CAMApp.getInstance();
        recordHandler = camapp.getRecordHanlder();
        lp = camapp.getProportion();
        initView();
    }

    private void initView() {
        other_layout = findViewById(R.id.chat_recording_other);
        recordingContainerWidth = DensityUtil.dip2px(this, 190f);
        // The views must be looked up before the outside-tap listener is set, because that
        // listener uses recordingCenter_layout.
        initRecordView();
        initRecordCenterView();
        initVoiceData();
        // Tapping outside the recorder closes the screen without sending anything.
        other_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordingCenter_layout.setVisibility(View.GONE);
                recordBottom_layout.setVisibility(View.INVISIBLE);
                finish();
                overridePendingTransition(R.anim.activity_bottomclose, 0);
            }
        });
    }



    private void initVoiceData() {
        micImages = new Drawable[] {
                getResources().getDrawable(R.drawable.voice_mic_1),
                getResources().getDrawable(R.drawable.voice_mic_2),
                getResources().getDrawable(R.drawable.voice_mic_3),
                getResources().getDrawable(R.drawable.voice_mic_4),
                getResources().getDrawable(R.drawable.voice_mic_5),
                getResources().getDrawable(R.drawable.voice_mic_6),
                getResources().getDrawable(R.drawable.voice_mic_7),
                getResources().getDrawable(R.drawable.voice_mic_8) };
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on, dimmed, while recording. It is acquired on ACTION_DOWN and released
        // on release, failure, cancel or timeout.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                , "camworklog");
        recordList = new ArrayList<BillVoice>();
    }

    private void initRecordView(){
        recordBottom_layout = findViewById(R.id.bottom_record_lay);
        recordImg = findViewById(R.id.record_img);
        ViewGroup.LayoutParams lp1 = recordBottom_layout.getLayoutParams();
        // Bottom panel is 35% of the layout height; for example, a layoutH of 1920 gives 672 px.
        lp1.height = (int) (lp.layoutH * 0.35);
        ViewGroup.LayoutParams lp2 = recordImg.getLayoutParams();
        // lp2 and lp3 are the same params object, so the record image becomes a square 17.4% of
        // the layout width; for example, a layoutW of 1080 gives 187 x 187 px.
        lp2.height =(int) (lp.layoutW * 0.174);
        ViewGroup.LayoutParams lp3 = recordImg.getLayoutParams();
        lp3.width =(int) (lp.layoutW * 0.174);

        recordImg.setOnTouchListener(new PressToSpeakListen());
    }

    private void initRecordCenterView() {
        recordingCenter_layout = (RelativeLayout) findViewById(R.id.chat_recording_container);
        recordingHint = (TextView) findViewById(R.id.chat_recording_hint);
        micImage = (ImageView) findViewById(R.id.chat_mic_image);
        micVolumeImage = (ImageView) findViewById(R.id.chat_mic_volume);
    }

    private class PressToSpeakListen implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking removes the pointer index, so secondary-pointer events match the constants
            // below.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                //进入录音模式
                case MotionEvent.ACTION_DOWN:
                    recordList = new ArrayList<BillVoice>();
                    // The recorder is created before the storage check, so later MOVE, UP or
                    // cancel events always find a recorder to test or discard.
                    voiceRecorder = new LogVoiceRecorder(micImageHandler);
                    // When storage is unusable, returns false before the wake lock is taken or the
                    // overlay is shown.
                    if(!FileUtils.isCanUseSD()){
                        T.showShort(RecordActivity.this, "请检查内存是否正常");
                        return false;
                    }
                    try {
                        v.setPressed(true);
                        wakeLock.acquire();
                        recordingCenter_layout.setVisibility(View.VISIBLE);
                        recordingHint.setText("向上滑动取消发送");
                        recordingHint.setBackgroundColor(Color.TRANSPARENT);
                        // The same 9700 is passed to getVoiceFilePath in savevoiceRecorder.
                        voiceRecorder.startRecording(null,RecordActivity.this,9700);
                        return true;
                    } catch (Exception e) {
                        v.setPressed(false);
                        if (wakeLock.isHeld())
                            wakeLock.release();
                        if (voiceRecorder != null)
                            voiceRecorder.discardRecording();
                        recordingCenter_layout.setVisibility(View.GONE);
                        T.showShort(RecordActivity.this, "录音失败");
                        return false;
                    }
                // Extra fingers are consumed here so they don't fall through to the default
                // branch, which would discard the recording.
                case MotionEvent.ACTION_POINTER_DOWN:
                    return true;
                case MotionEvent.ACTION_POINTER_UP:
                    return true;
                case MotionEvent.ACTION_POINTER_2_DOWN:
                    return true;
                case MotionEvent.ACTION_POINTER_2_UP:
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (voiceRecorder != null && voiceRecorder.isRecording()) {
                        // getY is relative to the pressed view, so a negative value means the
                        // finger is above it. For example, y = -150 arms cancel, while y = -50
                        // stays in recording mode.
                        if (event.getY() < -100) {
                            // The prepare-stop flag also stops micImageHandler from writing the
                            // countdown over the cancel hint.
                            voiceRecorder.setPrepareStop(true);
                            makeMicImageCancel();
                            micVolumeImage.setVisibility(View.GONE);
                            recordingHint.setText("松开手指，取消发送");
                            // “向上滑动取消”变色提示
                            recordingHint
                                    .setBackgroundResource(R.drawable.recording_text_hint_bg);
                        } else {
                            voiceRecorder.setPrepareStop(false);
                            makeMicImageRecording();
                            micVolumeImage.setVisibility(View.VISIBLE);
                            recordingHint.setBackgroundColor(Color.TRANSPARENT);
                            // While the recorder says the time limit is near, the hint shows the
                            // seconds left instead of the cancel tip.
                            if(!voiceRecorder.hasTowardsMax()){
                                recordingHint.setText("手指上滑，取消发送");
                            }else{
                                recordingHint.setText("还可以说" + String.valueOf(voiceRecorder.getRestSeconds()) + "秒");
                            }
                        }
                    }
                    return true;
                //按下松开按钮
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    recordingCenter_layout.setVisibility(View.GONE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    // The same -100 px threshold as in ACTION_MOVE decides between discarding and
                    // saving.
                    if (event.getY() < -100) {
                        // 放弃录音
                        voiceRecorder.discardRecording();

                    } else {
                        // Stops and saves only while the recorder still reports that it is
                        // recording.
                        if (voiceRecorder.isRecording()) {
                            try {
                                int voiceLength = voiceRecorder.stopRecoding();
                                // A stopped length of 0 or less is treated as too short and
                                // nothing is saved.
                                if (voiceLength>0) {
                                    savevoiceRecorder(voiceLength);
                                }else{
                                    T.showShort(RecordActivity.this, "录音时间太短");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                // Any other action, such as ACTION_CANCEL, hides the overlay, releases the lock
                // and throws the recording away.
                default:
                    recordingCenter_layout.setVisibility(View.GONE);
                    if (wakeLock.isHeld())
                        wakeLock.release();
                    if (voiceRecorder != null) {
                        // 放弃录音
                        voiceRecorder.discardRecording();

                    }
                    return false;
            }
        }
    }


    /**
     * Created as a field with the no-argument constructor, so it is bound to the looper of the
     * thread that builds the activity.
     */
    private Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 显示剩余时间或到时停止录音
            if(msg.arg1 == 1 || msg.arg1 == 2){
                if(msg.arg1 == 1){
                    // Countdown text is not shown while cancel is armed, so the cancel hint stays
                    // visible.
                    if(recordingHint != null && voiceRecorder != null && !voiceRecorder.isPrepareStop()){
                        recordingHint.setText("还可以说" + String.valueOf(msg.arg2) + "秒");
                    }
                }else if(msg.arg1 == 2){
                    // 时间到，停止录音

                    if(recordingHint != null){
                        recordingHint.setText("停止录音");
                    }
                    recordingCenter_layout.setVisibility(View.INVISIBLE);
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    try {
                        int voiceLength = voiceRecorder.stopRecoding();

                        if (voiceLength>0) {
                            // Saves with a length of 60; the measured voiceLength only decides
                            // whether anything is saved.
                            savevoiceRecorder(60);
                        }else{
                            T.showShort(RecordActivity.this, "录音时间太短");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            // Only what values 0 to 7 are valid indexes into micImages; anything else is ignored.
            if (micVolumeImage == null || msg.what < 0 || msg.what > 7)
                return;
            micVolumeImage.setImageDrawable(micImages[msg.what]);
        }
    };

    private void makeMicImageCancel() {
        // 正在录音时显示"取消"状态
        micImage.setImageResource(R.drawable.voice_mic_cancel);
        micImage.setLayoutParams(getLayoutParams(true));
    }

    /**
     * Multiplying before dividing keeps integer precision. Since 60160 = 376 * 160, the height is
     * w*197/376 and the width is that height times 141/160 in cancel mode, or 100/160 otherwise.
     * For example, with w = 570: height 298, cancel width 263, normal width 186. Only the cancel
     * image is centered horizontally.
     */
    private RelativeLayout.LayoutParams getLayoutParams(boolean isCancelMode) {
        if (isCancelMode) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    recordingContainerWidth * 197 * 141 / 60160,
                    recordingContainerWidth * 197 / 376);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            return params;
        } else {
            return new RelativeLayout.LayoutParams(
                    recordingContainerWidth * 197 * 100 / 60160,
                    recordingContainerWidth * 197 / 376);
        }
    }

    private void makeMicImageRecording() {
        // 正在录音时默认状态的话筒
        micImage.setImageResource(R.drawable.voice_mic);
        micImage.setLayoutParams(getLayoutParams(false));
    }
    private void savevoiceRecorder(int voiceLength){
        BillVoice voiceRecorderBody = new BillVoice();
        // Stores only the file name after the last '/'; for example, "/dir/a.amr" becomes "a.amr".
        // The full path is kept in path.
        voiceRecorderBody.setVoice(voiceRecorder.getVoiceFilePath(9700).substring(
                voiceRecorder.getVoiceFilePath(9700).lastIndexOf("/")+1));
        voiceRecorderBody.setLength(voiceLength);
        voiceRecorderBody.setRead(true);
        voiceRecorderBody.setPath(voiceRecorder.getVoiceFilePath(9700));
        recordList.add(voiceRecorderBody);
        // With maxCount 3 and voiceCount starting at 0, the first two clips are sent and
        // voiceCount rises to 2. The third clip takes the else branch, which sends it with the
        // button hidden and closes the screen.
        if(voiceCount < maxCount - 1) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(ISSHOWBTN, isShowVoiceBtn);
            bundle.putSerializable(RECORDLIST, recordList);
            Message message = new Message();
            message.what = 0;
            message.setData(bundle);
            voiceCount++;
            // Message what is 0 in both branches; the receiver reads the clip list and button flag
            // from the bundle.
            recordHandler.sendMessage(message);
        }else{
            // Hides the record controls before finishing, so no further press can start a
            // recording.
            isShowVoiceBtn = false;
            recordBottom_layout.setVisibility(View.GONE);
            recordingCenter_layout.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putBoolean(ISSHOWBTN, isShowVoiceBtn);
            bundle.putSerializable(RECORDLIST, recordList);
            Message message = new Message();
            message.what = 0;
            message.setData(bundle);
            recordHandler.sendMessage(message);
            finish();
            overridePendingTransition(R.anim.activity_bottomclose, 0);
        }
    }



}
