package com.cyvonia.cam.android.register.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.register.task.WorkTimeTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 注册向导：设置上下班时间，保存后进入添加员工。
 */
public class SettingTimeActivity extends BaseActivity {

    private TextView startTv;
    private TextView endTv;
    private View baffle;
    private String startTime = "09:00";
    private String endTime = "18:00";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_time);
        if (CAMApp.startTime != null && CAMApp.startTime.length() > 0) {
            startTime = CAMApp.startTime;
        }
        if (CAMApp.endTime != null && CAMApp.endTime.length() > 0) {
            endTime = CAMApp.endTime;
        }
        startTv = (TextView) findViewById(R.id.setting_time_start);
        endTv = (TextView) findViewById(R.id.setting_time_end);
        baffle = findViewById(R.id.setting_time_baffle_layer);
        startTv.setText(startTime);
        endTv.setText(endTime);
        startTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(true);
            }
        });
        endTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(false);
            }
        });
        Button next = (Button) findViewById(R.id.setting_time_next_btn);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void pickTime(final boolean isStart) {
        String[] hm = (isStart ? startTime : endTime).split(":");
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time = String.format("%02d:%02d", hourOfDay, minute);
                if (isStart) {
                    startTime = time;
                    startTv.setText(time);
                } else {
                    endTime = time;
                    endTv.setText(time);
                }
            }
        }, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), true).show();
    }

    private void submit() {
        if (startTime.compareTo(endTime) >= 0) {
            T.showShort(this, "下班时间必须晚于上班时间");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("startworktime", startTime);
            json.put("finishworktime", endTime);
            HttpPost post = new HttpPost(CAMApp.getInstance().getRequestUrl()
                    .req(RequestURL.Path.WorkTime));
            post.setEntity(new StringEntity(json.toString(), "utf-8"));
            baffle.setVisibility(View.VISIBLE);
            new WorkTimeTask(this, timeHandler, map).execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            baffle.setVisibility(View.GONE);
            switch (msg.what) {
            case 0:
                CAMApp.startTime = startTime;
                CAMApp.endTime = endTime;
                startActivity(new Intent(SettingTimeActivity.this, AddStaffActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                break;
            case 1:
                T.showShort(SettingTimeActivity.this, "设置失败:" + msg.obj);
                break;
            default:
                break;
            }
        }
    };
}
