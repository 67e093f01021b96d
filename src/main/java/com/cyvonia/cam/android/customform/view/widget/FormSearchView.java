/*
 * Shows a search box with a clear icon and an optional search button. In fast mode the button is
 * hidden, and every edit sends the lower-cased text to the OnSearchListener. Otherwise callers
 * react through setSearchClick or setClick. The clear icon shows only while the box has text.
 */
package com.cyvonia.cam.android.customform.view.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;

public class FormSearchView extends RelativeLayout {
	private EditText editText;
	private ImageView delIcon, searchIcon;
	private TextView searchTv;
	private RelativeLayout item, searchLay;
	private LayoutProportion lp;
	private Context mContext;
	private String hint;
	private boolean isFastSearch;
	private OnSearchListener onSearchListener;
	
	/**
	 * Receives the lower-cased query on each text change, and only in fast mode.
	 */
	public interface OnSearchListener{
		void onSearch(String str);
	}
	
	public void setOnSearchListener(OnSearchListener listener){
		onSearchListener=listener;
	}
	
	/**
	 * The hint and mode are stored before initView, because initView reads both.
	 */
	public FormSearchView(Context context,String str,boolean isFast) {
		super(context);
		this.mContext = context;
		lp = CAMApp.getInstance().getProportion();
		hint = str;
		isFastSearch = isFast;
		initView();
		initEvent();
	}

	private void initEvent() {
		delIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the box also triggers afterTextChanged, which hides the icon and, in
				// fast mode, sends an empty query.
				editText.setText("");
			}
		});
		
		editText.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable str) {
                // The query is lower-cased, so typing "ABC" sends "abc".
                String newStr = str.toString().toLowerCase();
                if (newStr == null || newStr.length() == 0) {
                	delIcon.setVisibility(View.GONE);
                } else {
                	delIcon.setVisibility(View.VISIBLE);
                }
                if(isFastSearch&&onSearchListener!=null){
                	onSearchListener.onSearch(newStr);
                }
            }
         
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
         
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		item = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.customform_plugin_search, this);
		searchLay=(RelativeLayout) item.findViewById(R.id.search_lay);
		editText = (EditText) item.findViewById(R.id.search_box);
		searchIcon = (ImageView) item.findViewById(R.id.search_image);
		delIcon = (ImageView) item.findViewById(R.id.search_delete);
		searchTv=(TextView) item.findViewById(R.id.search_tv);
		editText.setHint(hint);
		// In fast mode there is no search button, because every edit already searches.
		if(isFastSearch){
			searchTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 *  隐藏输入法键盘
	 */
	public void hideInputMethod() {
		// Any error from the input method service is swallowed, so hiding the keyboard never
		// throws.
		try {
			InputMethodManager imm = (InputMethodManager) mContext.
					getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		} catch (Throwable th) {
		}
	}
	
	/**
	 * 设置editText的值 
	 * @param txt
	 */
	public void setText(String txt){
		editText.setText(txt);
	}
	
	/**
	 * 获取editText的值
	 * @return	editText的值
	 */
	public String getText(){
		return editText.getText().toString();
	}
	
	/**
	 * 设置editText 搜索建监听
	 * @param listener
	 */
	public void setClick(TextView.OnEditorActionListener listener){
		editText.setOnEditorActionListener(listener);
	}
	
	/**
	 * 设置搜索按钮的监听
	 * @param listener
	 */
	public void setSearchClick(View.OnClickListener listener){
		searchTv.setOnClickListener(listener);
	}
	
	/**
	 * 设置删除按钮的监听
	 * @param listener
	 */
	public void setDelClick(View.OnClickListener listener){
		// Replaces the built-in clear listener, so the box is no longer emptied unless the new
		// listener does it.
		delIcon.setOnClickListener(listener);
	}
}
