/*
 * Shows a grid of built-in face images and returns the chosen one's position to the calling
 * activity. onCreate sizes the title bar from the app-wide LayoutProportion, fills a SimpleAdapter
 * with one map per drawable and attaches ItemClickListener. A tap sets RESULT_OK with extra
 * osFaceStr holding the grid position, while the title back area returns -1 in the same extra.
 */
package com.cyvonia.cam.android.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 系统头像选择列表
 * 
 */
public class StaffFaceReplaceBySystemActivity extends BaseWatcherActivity {

	private LayoutProportion lp = null;
	private RelativeLayout titleLayout = null;
	private RelativeLayout backLayout = null;
	private ImageView back = null;
	private GridView gridview = null;
	
	/**
	 * Order here defines the index returned in osFaceStr: position 0 is face1 and position 18 is
	 * face19.
	 */
	private int[] faceImg ={R.drawable.face1,R.drawable.face2,R.drawable.face3,R.drawable.face4,R.drawable.face5,
			R.drawable.face6,R.drawable.face7,R.drawable.face8,R.drawable.face9,R.drawable.face10,
			R.drawable.face11,R.drawable.face12,R.drawable.face13,R.drawable.face14,R.drawable.face15,
			R.drawable.face16,R.drawable.face17,R.drawable.face18,R.drawable.face19};
	private ArrayList<HashMap<String, Object>> lstImageItem = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_face_by_os);

		titleLayout = (RelativeLayout) findViewById(R.id.change_face_by_os_title_layout);
		backLayout = (RelativeLayout) findViewById(R.id.change_face_by_os_back_layout);
		back = (ImageView) findViewById(R.id.change_face_by_os_back);
		gridview = (GridView) findViewById(R.id.change_face_by_os_gridview);

		lp = CAMApp.getInstance().getProportion();
		titleLayout.getLayoutParams().height = lp.titleH;
		back.getLayoutParams().height = lp.title_backH;
		back.getLayoutParams().width = lp.title_backW;

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// -1 marks that no face was chosen, which keeps this exit distinct from a tap on
				// position 0.
				intent.putExtra("osFaceStr", -1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// The bound 19 equals faceImg's length, so every drawable gets exactly one grid cell.
		for (int i = 0; i < 19; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", faceImg[i]);
			lstImageItem.add(map);
		}
		// Binds each map's ItemImage value, a drawable resource id, to the os_face_img ImageView
		// of an item_os_face cell.
		SimpleAdapter saImageItems = new SimpleAdapter(this, lstImageItem,
				R.layout.item_os_face,// 布局文件
				new String[] { "ItemImage" }, new int[] { R.id.os_face_img });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent,// The AdapterView where the
													// click happened
				View view,// The view within the AdapterView that was clicked
				int position,// The position of the view in the adapter
				long rowid// The row id of the item that was clicked
		) {
			Log.e("position", position + "");
			Log.e("rowid", rowid + "");
			// 在本例中position=rowid
			Intent intent = new Intent();
			// With SimpleAdapter the position equals the row id, so the returned value is an index
			// into faceImg.
			intent.putExtra("osFaceStr", position);
			setResult(RESULT_OK, intent);
			finish();
		}

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back finishes without setResult, so unlike the title back area the caller
		// receives no osFaceStr extra.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
