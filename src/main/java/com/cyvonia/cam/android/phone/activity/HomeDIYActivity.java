/*
 * Lets the user rearrange, hide and restore home-screen function cards, then saves and uploads the
 * result. onCreate filters the app's card list through setCardOpen and CheckedActivity.mergeCard,
 * then splits it by isUsing into a shown list, which is drag-sortable, and a hidden list. Each
 * list has its own FunctionCardAdapter. Drops, swipe removals and AddFunctionCardHandler messages
 * edit these two lists in place and set isModify. On back, a clean state just closes; a modified
 * state goes through saveResultAndUploadServer, which uploads, stores JSON locally, updates CAMApp
 * and then finishes.
 */
package com.cyvonia.cam.android.phone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.adapter.FunctionCardAdapter;
import com.cyvonia.cam.android.phone.asynctask.AdjustHomeCardListTask;
import com.cyvonia.cam.android.phone.bean.FunctionCardBean;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.HomeCardHelper;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeDIYActivity extends BaseWatcherActivity {

	private CAMApp app;
	private LayoutProportion lp;
	private RelativeLayout title_lay, back_lay;
	private LinearLayout body_lay;
	private RelativeLayout baffle_lay;
	private LinearLayout addCard_lay, noAddCard_lay;
	private DragSortListView card_List;
	private ListView card_hidelv;
	private ImageView back_icon;

	/**
	 * Starts as the app's card list and is then replaced by the filtered, merged list that both
	 * display lists are split from.
	 */
	private ArrayList<FunctionCardBean> allCardList = new ArrayList<FunctionCardBean>();
	private ArrayList<FunctionCardBean> cardShowList = new ArrayList<FunctionCardBean>();
	private ArrayList<FunctionCardBean> cardHideList = new ArrayList<FunctionCardBean>();
	private FunctionCardAdapter adapter, hideAdapter;
	/**
	 * Set by a drop, a successful removal or any AddFunctionCardHandler message; it decides
	 * whether leaving saves and uploads or only finishes.
	 */
	private boolean isModify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, so the system bar setup is in place before the content
		// view is created.
		CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homediy);
		app = CAMApp.getInstance();
		lp = app.getProportion();
		allCardList = app.getHomeCardList();
		allCardList = setCardOpen(allCardList);
		allCardList = CheckedActivity.mergeCard(allCardList);
		// Both getHideList and getShowList reset every card's type to 0 as they split, so either
		// call resets the type field of the whole list.
		cardHideList = getHideList(allCardList);
		cardShowList = getShowList(allCardList);
		initView();
		// Each adapter gets its own AddFunctionCardHandler; both post back to this activity's
		// lists.
		adapter = new FunctionCardAdapter(this, new AddFunctionCardHandler(),
				cardShowList);
		hideAdapter = new FunctionCardAdapter(this,
				new AddFunctionCardHandler(), cardHideList);
		card_List.setAdapter(adapter);
		card_hidelv.setAdapter(hideAdapter);
	}

	private void initView() {
		title_lay = (RelativeLayout) findViewById(R.id.homediy_title);
		back_lay = (RelativeLayout) findViewById(R.id.homediy_back_lay);
		body_lay = (LinearLayout) findViewById(R.id.homediy_body_lay);
		baffle_lay = (RelativeLayout) findViewById(R.id.homediy_baffle_lay);
		addCard_lay = (LinearLayout) findViewById(R.id.functioncard_lay);
		noAddCard_lay = (LinearLayout) findViewById(R.id.nofunctioncard_lay);
		card_List = (DragSortListView) findViewById(R.id.homediy_cardlist);
		card_hidelv = (ListView) findViewById(R.id.homediy_cardhidelist);
		back_icon = (ImageView) findViewById(R.id.homediy_back_list_img);
		LayoutInflater inflater = LayoutInflater.from(this);
		// The inflated progress overlay is added to baffle_lay.
		View view = inflater.inflate(R.layout.baffle_plate, null);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.progressBar1);
		Helper.setProgressFor6(bar);
		baffle_lay.addView(view);

		card_List.setDropListener(onDrop);
		card_List.setRemoveListener(onRemove);
		card_List.setDragEnabled(true);
		card_List.setDividerHeight(DensityUtil.dip2px(this, 1));
		card_List
				.setDivider(getResources().getDrawable(R.drawable.shepi_divider));

		card_hidelv.setDividerHeight(DensityUtil.dip2px(this, 1));
		card_hidelv
				.setDivider(getResources().getDrawable(R.drawable.shepi_divider));
		// 消耗所有触摸事件，隐藏列表本身不滚动
		card_hidelv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					return true;
				} else {
					return true;
				}
			}
		});
		// Sizes the back icon and the title bar from the shared LayoutProportion values.
		back_icon.getLayoutParams().height = lp.title_backH;
		back_icon.getLayoutParams().width = lp.title_backW;
		title_lay.getLayoutParams().height = lp.titleH;

		back_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isModify) {
					saveResultAndUploadServer();
				} else {
					finish();
				}
			}
		});
		// noAddCard_lay is visible while there are hidden cards to restore; AddFunctionCardHandler
		// updates the same rule after each move.
		if (cardHideList.size() > 0) {
			noAddCard_lay.setVisibility(View.VISIBLE);
		} else {
			noAddCard_lay.setVisibility(View.GONE);
		}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Marks the list as modified even when the card is dropped back at its own position.
			isModify = true;
			if (from != to) {
				FunctionCardBean item = (FunctionCardBean) adapter.getItem(from);
				adapter.remove(from);
				adapter.insert(item, to);
			}
		}
	};

	public DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			// Removal is refused while three or fewer cards are shown, so a removal never brings
			// the shown list below three; for example, with 3 cards only the toast appears.
			if (cardShowList.size() <= 3) {
				T.showShort(HomeDIYActivity.this, "添加的功能不能少于三个");
			} else {
				isModify = true;
				FunctionCardBean bean = (FunctionCardBean) adapter.getItem(which);
				cardShowList.remove(which);
				cardHideList.add(bean);
				adapter.notifyDataSetChanged();
				hideAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 获取所有显示和隐藏的卡片
	 */
	private ArrayList<FunctionCardBean> getAllCardList() {
		// Collects shown cards first, then hidden ones, keeping their on-screen order; cards whose
		// type is 1 are skipped.
		ArrayList<FunctionCardBean> temp = new ArrayList<FunctionCardBean>();
		int size = cardShowList.size();
		for (int i = 0; i < size; i++) {
			if (cardShowList.get(i).getType() != 1) {
				temp.add(cardShowList.get(i));
			}
		}
		size = cardHideList.size();
		for (int i = 0; i < size; i++) {
			if (cardHideList.get(i).getType() != 1) {
				temp.add(cardHideList.get(i));
			}
		}
		return temp;
	}

	/**
	 * 获取所有显示和隐藏的卡片，并补上list中两者都不包含的卡片
	 */
	private ArrayList<FunctionCardBean> getAllCardList(
			ArrayList<FunctionCardBean> list) {
		// Takes only type-0 cards from the shown and hidden lists, then appends each card of list
		// that CheckedActivity.isContains finds in neither list. Cards that setCardOpen filtered
		// out at start-up therefore keep a place in the saved result.
		ArrayList<FunctionCardBean> temp = new ArrayList<FunctionCardBean>();
		int size = cardShowList.size();
		for (int i = 0; i < size; i++) {
			if (cardShowList.get(i).getType() == 0) {
				temp.add(cardShowList.get(i));
			}
		}
		size = cardHideList.size();
		for (int i = 0; i < size; i++) {
			if (cardHideList.get(i).getType() == 0) {
				temp.add(cardHideList.get(i));
			}
		}
		size = list.size();
		for (int i = 0; i < size; i++) {
			if (!CheckedActivity.isContains(cardShowList, list.get(i))
					&& !CheckedActivity.isContains(cardHideList, list.get(i))) {
				temp.add(list.get(i));
			}
		}
		return temp;
	}

	// 返回显示列表
	private ArrayList<FunctionCardBean> getShowList(
			ArrayList<FunctionCardBean> list) {
		// Returns the cards whose isUsing flag is set, in the input order.
		ArrayList<FunctionCardBean> temp = new ArrayList<FunctionCardBean>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			list.get(i).setType(0);
			if (list.get(i).isUsing()) {
				temp.add(list.get(i));
			}
		}
		return temp;
	}

	// 返回隐藏列表
	private ArrayList<FunctionCardBean> getHideList(
			ArrayList<FunctionCardBean> list) {
		// Returns the cards whose isUsing flag is not set, the complement of getShowList.
		ArrayList<FunctionCardBean> temp = new ArrayList<FunctionCardBean>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			list.get(i).setType(0);
			if (!list.get(i).isUsing()) {
				temp.add(list.get(i));
			}
		}
		return temp;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key in both branches, so the activity never falls through to the
		// default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isModify) {
				saveResultAndUploadServer();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveResultAndUploadServer() {
		// Starts the upload before the local save; the task reports back on AdjustFinishHandler,
		// and finish() at the end does not wait for it.
		uploadServer();
		HomeCardHelper helper = new HomeCardHelper(this);
		JSONObject object = HomeCardHelper
				.cardList2Json(getAllCardList(app.getHomeCardList()));
		// The saved JSON is keyed by tenant, self id and app version code concatenated, so each
		// user and app version has its own saved layout.
		helper.save(app.getTenant() + app.getSelfId() + app.getVersionCode(),
				object.toString());
		app.setHomeCardList(getAllCardList(app.getHomeCardList()));
		finish();
	}

	private void uploadServer() {
		new AdjustHomeCardListTask(this, new AdjustFinishHandler(), null)
				.changeCardList(setCardOpen(getAllCardList()));
	}

	// 按功能开关设置卡片是否开启，返回开启的卡片
	private static ArrayList<FunctionCardBean> setCardOpen(
			ArrayList<FunctionCardBean> temp) {
		// Sets each input card's open flag from the CAMApp feature switches and returns only the
		// cards judged open. Numbers 1, 2 and 9 are always open. Card 4, for example, needs both
		// isAttendMainSwitchOpen and isMR. Card 10 is added only when a map is supported and phone
		// check is on; otherwise its open flag is left as it was. Card numbers outside 1 to 11 are
		// dropped.
		ArrayList<FunctionCardBean> list = new ArrayList<FunctionCardBean>();
		int size = temp.size();
		for (int i = 0; i < size; i++) {
			switch (temp.get(i).getCardNumber()) {
			case 1:
				temp.get(i).setOpen(true);
				list.add(temp.get(i));
				break;
			case 2:
				temp.get(i).setOpen(true);
				list.add(temp.get(i));
				break;
			case 3:
				if (!CAMApp.isAttendBlockUpOpen && CAMApp.isAttendMainSwitchOpen
						&& CAMApp.isPhoneCheckOpen) {
					temp.get(i).setOpen(true);
					list.add(temp.get(i));
				} else {
					temp.get(i).setOpen(false);
				}
				break;
			case 4:
				if (CAMApp.isAttendMainSwitchOpen) {
					if (CAMApp.isMR) {
						temp.get(i).setOpen(true);
						list.add(temp.get(i));
					} else {
						temp.get(i).setOpen(false);
					}
				} else {
					temp.get(i).setOpen(false);
				}
				break;
			case 5:
				if (CAMApp.isMeetingOpen) {
					temp.get(i).setOpen(true);
					list.add(temp.get(i));
				} else {
					temp.get(i).setOpen(false);
				}
				break;
			case 6:
				if (CAMApp.isMissionOpen) {
					temp.get(i).setOpen(true);
					list.add(temp.get(i));
				} else {
					temp.get(i).setOpen(false);
				}
				break;
			case 7:
				if (CAMApp.isAttendRankingOpen
						&& CAMApp.isAttendMainSwitchOpen
						&& !CAMApp.isAttendBlockUpOpen) {
					temp.get(i).setOpen(true);
					list.add(temp.get(i));
				} else {
					temp.get(i).setOpen(false);
				}
				break;
			case 8:
				if (CAMApp.isGeneralNoticeOpen) {
					temp.get(i).setOpen(true);
					list.add(temp.get(i));
				} else {
					temp.get(i).setOpen(false);
				}
				break;
			case 9:
				temp.get(i).setOpen(true);
				list.add(temp.get(i));
				break;
			case 10:
				if (!CAMApp.isNonsupportMap && CAMApp.isPhoneCheckOpen) {
					temp.get(i).setOpen(true);
					list.add(temp.get(i));
				}
				break;
			case 11:
				if (CAMApp.isEIPNoticeOpen) {
					temp.get(i).setOpen(true);
					list.add(temp.get(i));
				} else {
					temp.get(i).setOpen(false);
				}
			default:
				break;
			}
		}
		return list;
	}

	private class AddFunctionCardHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message counts as a modification, including what values that match no case.
			isModify = true;
			FunctionCardBean bean = (FunctionCardBean) msg.obj;
			switch (msg.what) {
			// what 0 moves the card from the hidden list to the shown list; what 1 moves it back.
			case 0:
				cardShowList.add(bean);
				cardHideList.remove(bean);
				adapter.notifyDataSetChanged();
				hideAdapter.notifyDataSetChanged();
				if (cardHideList.size() == 0) {
					noAddCard_lay.setVisibility(View.GONE);
				} else {
					noAddCard_lay.setVisibility(View.VISIBLE);
				}
				break;
			case 1:
				cardShowList.remove(bean);
				cardHideList.add(bean);
				adapter.notifyDataSetChanged();
				hideAdapter.notifyDataSetChanged();
				if (cardHideList.size() == 0) {
					noAddCard_lay.setVisibility(View.GONE);
				} else {
					noAddCard_lay.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}
	
	private class AdjustFinishHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 2 carries an error text in obj, shown as a toast; what 0 is ignored.
			switch (msg.what) {
			case 0:
				break;
			case 2:
				T.showShort(HomeDIYActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	}

}
