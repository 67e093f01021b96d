/*
 * A counter control that puts a text field between a decrease button and an increase button and
 * keeps the int field amount in step with the text. Button clicks change amount by one, with
 * decrease stopping at zero, and write it back to the field. Typed text is parsed in
 * afterTextChanged, which also turns empty text into "0" and strips a leading zero. Because
 * setText calls the TextWatcher synchronously, a click that changes the text reaches the listener
 * twice: once from afterTextChanged and once from onClick.
 */
package com.cyvonia.cam.android.meetingroom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;

/**
 * @ClassName: AmountView
 * @Description: 数量加减控件
 */
public class AmountView extends LinearLayout implements View.OnClickListener,
        TextWatcher
{
    private static final String TAG = "AmountView";

    private Button btnDecrease, btnIncrease;
    public EditText etAmount;
    /**
     * Starts at 1. Only the buttons, setAmount and afterTextChanged change it.
     */
    private int amount = 1;
    private OnAmountChangeListener mListener;

    public AmountView(Context context)
    {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);
        etAmount = (EditText) findViewById(R.id.etAmount);
        btnDecrease = (Button) findViewById(R.id.btnDecrease);
        btnIncrease = (Button) findViewById(R.id.btnIncrease);

        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
        etAmount.addTextChangedListener(this);

        TypedArray array = getContext().obtainStyledAttributes(attrs,
                R.styleable.AmountView);

        // styleable indexes: button size, amount width, amount text size, button text size
        int buttonSize = array.getDimensionPixelSize(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without the attribute, the field is 80 pixels wide.
        int amountWidth = array.getDimensionPixelSize(
                1, 80);
        // A size of 0 means the attribute was absent, and the layout's own text size is kept
        // (checked below).
        int amountTextSize = array.getDimensionPixelSize(
                2, 0);
        int buttonTextSize = array.getDimensionPixelSize(
                3, 0);
        array.recycle();

        // Both buttons share one square params object. With no size attribute, both sides are
        // WRAP_CONTENT.
        LayoutParams params = new LayoutParams(buttonSize, buttonSize);
        btnDecrease.setLayoutParams(params);
        btnIncrease.setLayoutParams(params);
        if (buttonTextSize != 0)
        {
            btnDecrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
            btnIncrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        }

        // The field's height matches the buttons, so the row lines up.
        params = new LayoutParams(amountWidth, buttonSize);
        etAmount.setLayoutParams(params);
        if (amountTextSize != 0)
        {
            etAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, amountTextSize);
        }
    }

    /**
     * 
     * @Description: 设置文本框显示内容
     */
    public void setAmount(int amount)
    {
        // setText runs afterTextChanged, which parses the value again and notifies the listener.
        this.amount = amount;
        etAmount.setText(String.valueOf(amount));
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener)
    {
        mListener = listener;
    }
    
    private OnTouchListener onTouchListener;
    public void setEtAmountTouchListener(OnTouchListener onTouchListener)
    {
        this.onTouchListener = onTouchListener;
        etAmount.setOnTouchListener(onTouchListener);
    }
    
    public void setFocus(boolean isFocus) {
    	if(isFocus){
    		etAmount.requestFocus();
    		// Places the caret after the last character.
    		etAmount.setSelection(etAmount.getText().length());
    	}else{
    		etAmount.clearFocus();
    	}
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btnDecrease)
        {
            // At 0 the text is not changed, but the listener is still called below with 0.
            if (amount > 0)
            {
                amount--;
                etAmount.setText(amount + "");
            }
        }
        else if (id == R.id.btnIncrease)
        {
            amount++;
            etAmount.setText(amount + "");
        }
        etAmount.clearFocus();//清除文本框的输入焦点
        if (mListener != null)
        {
            mListener.onAmountChange(this, amount);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        String amount = s.toString();
        if (StringUtil.isEmpty(amount))
        {
            // Setting "0" calls this method again, which parses 0 and notifies the listener.
            // Selection 1 puts the caret after the zero.
            etAmount.setText("0");
            etAmount.setSelection(1);
        }
        else
        {
            // A leading zero followed by anything but '.' is dropped, and the rest is fed back
            // through setText. For example, "007" becomes "07", then "7" on the next pass, and
            // only that last pass parses and notifies.
            if (amount.startsWith("0") && amount.trim().length() > 1
                    && !amount.substring(1, 2).equals("."))
            {
                amount = amount.substring(1, amount.length());
                etAmount.setText(amount);
                etAmount.setSelection(amount.length());
                // Returns because the setText above has already re-entered this method and handled
                // the parsing.
                return;
            }
            this.amount = Integer.valueOf(amount);
            if (mListener != null)
            {
                mListener.onAmountChange(this, this.amount);
            }
        }
    }

    public interface OnAmountChangeListener
    {
        void onAmountChange(AmountView view, int amount);
    }
}
