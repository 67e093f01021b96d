/*
 * Weex text component that renders a reply line as the sender, then "回复" and the replier, then ":"
 * and the message, with both names colored. Each of the three props stores its value and rebuilds
 * the whole SpannableString, so they can arrive in any order. It can also stand as a flat widget,
 * creating one TextWidget lazily and passing promotion to the instance's flat UI context.
 */
package com.cyvonia.cam.android.newmission.component;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.layout.measurefunc.TextContentBoxMeasurement;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXText;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.flat.FlatComponent;
import com.taobao.weex.ui.flat.widget.TextWidget;

public class RepText extends WXComponent<TextView> implements FlatComponent<TextWidget>{
    private TextWidget mTextWidget;
    String sendNme;
    String repname;
    String repmsg;
    WXVContainer parent;
    SpannableString ss;
    TextView text;
    public RepText(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        this.parent=parent;
      setContentBoxMeasurement(new TextContentBoxMeasurement(this));
    }
    
    @Override
    protected TextView initComponentHostView(@NonNull Context context) {
        text = new TextView(context);
        text.setTextSize(15);
        text.setTextColor(Color.parseColor("#666666"));
        return text;
    }

    @WXComponentProp(name = "sendNme")
    public void setSendStaff(String sendNme){
        this.sendNme=sendNme;
        setText();
    }
    
    @Override
    public void updateExtra(Object data) {
        super.updateExtra(data);
        if(getHostView()!=null){
              getHostView().setContentDescription(ss);
              getHostView().invalidate();
              parent.readyToRender();
          }
    }

    @WXComponentProp(name = "repNme")
    public void setRepStaff(String repname){
        this.repname=repname;
        setText();
    }

    @WXComponentProp(name = "msg")
    public void setMsg(String msg){
        this.repmsg=msg;
        setText();
    }
    
    private void setText(){
        // This local String shadows the TextView field of the same name.
        String text ="";
        if(!StringUtil.isEmpty(sendNme)){
            text+=sendNme;
        }
        if(!StringUtil.isEmpty(repname)){
            text+="回复"+repname;
        }
        if(!StringUtil.isEmpty(repmsg)){
            text+=":"+repmsg;
        }
        ss = new SpannableString(text);
        if(!StringUtil.isEmpty(sendNme)){
            // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            ss.setSpan(new ForegroundColorSpan(0xff33ccff), 0,sendNme.length(), 33);
        }
        if(!StringUtil.isEmpty(sendNme)&&!StringUtil.isEmpty(repname)){
            // The replier span starts two chars past the sender, skipping "回复": sender "AB" and
            // replier "CD" give "AB回复CD", with spans over 0–2 and 4–6. It needs a sender, since
            // these offsets assume one leads the text.
            ss.setSpan(new ForegroundColorSpan(0xff33ccff), sendNme.length()+2, 
                    sendNme.length()+2+repname.length(), 33);
        }

        // Assumes the host view exists whenever a prop setter runs.
        getHostView().setText(ss);
    }
    @Override
    public boolean promoteToView(boolean b) {
        if (getInstance().getFlatUIContext() != null) {
          return getInstance().getFlatUIContext().promoteToView(this, b, WXText.class);
        }
        return false;
      }

      @NonNull
      @Override
      public TextWidget getOrCreateFlatWidget() {
        if (mTextWidget == null) {
          mTextWidget = new TextWidget(getInstance().getFlatUIContext());
        }

        return mTextWidget;
      }
  }
