package com.cyvonia.cam.android.register.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseActivity;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.VerifyPhoneNumUtil;
import com.cyvonia.cam.android.register.task.RegisterTask;
import com.cyvonia.cam.android.register.utils.RegisterUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 注册企业：企业名称、联系人、手机号，注册成功后进入设置工作时间。
 */
public class RegisterActivity extends BaseActivity {

    private CAMApp app;
    private EditText companyEdit;
    private EditText contactEdit;
    private EditText phoneEdit;
    private Button registerBtn;
    private View baffle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        app = (CAMApp) getApplication();
        companyEdit = (EditText) findViewById(R.id.register_company_edit);
        contactEdit = (EditText) findViewById(R.id.register_contact_edit);
        phoneEdit = (EditText) findViewById(R.id.register_phone_edit);
        registerBtn = (Button) findViewById(R.id.register_submit_btn);
        baffle = findViewById(R.id.register_baffle_layer);
        findViewById(R.id.register_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        TextView agreement = (TextView) findViewById(R.id.register_agreement_text);
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, AgreementActivity.class));
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
    }

    private void register() {
        String company = companyEdit.getText().toString().trim();
        String contact = contactEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        if (StringUtil.isEmpty(company)) {
            T.showShort(this, "企业名称不能为空");
            return;
        }
        if (StringUtil.isEmpty(contact)) {
            T.showShort(this, "联系人不能为空");
            return;
        }
        if (!VerifyPhoneNumUtil.isMobileNO(phone)) {
            T.showShort(this, "输入手机号码有误，请重新输入");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("name", company);
            json.put("contactname", contact);
            json.put("cellphone", phone);
            HttpPost post = new HttpPost(app.getRequestUrl().reqByHomeUrl(
                    RequestURL.Path.Registe));
            post.setEntity(new StringEntity(json.toString(), "utf-8"));
            RegisterUtils.saveContact(this, contact);
            RegisterUtils.savePhone(this, phone);
            baffle.setVisibility(View.VISIBLE);
            new RegisterTask(this, registerHandler, app, app.getRequestUrl())
                    .execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler registerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            baffle.setVisibility(View.GONE);
            switch (msg.what) {
            case 0:
                Intent intent = new Intent(RegisterActivity.this, SettingTimeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                finish();
                break;
            case 1:
                T.showShort(RegisterActivity.this, "注册失败:" + msg.obj);
                break;
            case 2:
                T.showShort(RegisterActivity.this, "注册失败");
                break;
            default:
                break;
            }
        }
    };
}
