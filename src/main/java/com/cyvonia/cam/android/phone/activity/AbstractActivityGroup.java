/*
 * Hosts four tab pages as child activities of an ActivityGroup, with a bottom bar of tabs that
 * swap which child's window fills a container supplied by the subclass. onCreate loads the icon
 * ids and then calls the subclass hooks initBottom and initBlank, which are expected to call
 * initBottomBtn and initBlankLay with their layout ids. A tab click goes through switchTabs, which
 * swaps the icons and calls switchContainerView, which maps the index to an activity name and
 * class for setContainerView. setContainerView starts the child through the LocalActivityManager
 * and puts its decor view into the container; async tasks in the shared map are cancelled on
 * destroy.
 */
package com.cyvonia.cam.android.phone.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvonia.cam.android.communication.activity.RecentActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.connect.HttpJson;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * @ClassName: AbstractActivityGroup
 * @Description: 主界面框架的抽象类
 * 
 */
public abstract class AbstractActivityGroup extends ActivityGroup {


	/**
	 * Number of tabs; every tab array below is sized by it, and the loop in initBottomBtn runs
	 * over it.
	 */
	private static final int size = 4;
	/**
	 * Fully transparent colour, used to clear the background of the tab being left.
	 */
	private static int lucency = Color.argb(0, 0, 0, 0);
	/**
	 * Running async tasks keyed by id and handed out by getTaskMap; onDestroy cancels every entry
	 * and empties the map.
	 */
	protected HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map = new HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>>();
	/**
	 * Read by initIntent to add extras to the next child intent and then reset to 0, so a value
	 * set here applies to one tab switch only.
	 */
	private int pushType;
	/**
	 * Ids under which the LocalActivityManager keeps each tab's child activity;
	 * switchContainerView picks one per tab index 0 to 3.
	 */
	private static final String CONTENT_ACTIVITY_NAME_0 = "CheckedActivity";
	private static final String CONTENT_ACTIVITY_NAME_1 = "OfficeActivity";
	private static final String CONTENT_ACTIVITY_NAME_2 = "RecentActivity";
	private static final String CONTENT_ACTIVITY_NAME_3 = "BodyMore";

	/**
	 * Drawable ids for each tab's normal and pressed icon, indexed like the tabs and filled by
	 * initImg.
	 */
	private int[] images = new int[size];
	private int[] pressedTabImages = new int[size];

	/**
	 * Views of each tab: the inflated root, its inner layout (returned as the badge anchor for tab
	 * 3) and its icon.
	 */
	private RelativeLayout tabs[] = new RelativeLayout[size];
	private RelativeLayout tabLays[] = new RelativeLayout[size];
	private ImageView tabIvs[] = new ImageView[size];
	private ViewGroup container;
	private LocalActivityManager localActivityManager;
	private LayoutInflater inflater = null;
	/**
	 * Tab shown before the next switch, so switchTabs can restore its normal icon and
	 * clickability; starts at tab 0.
	 */
	private int lastDisplay = 0;
	protected int currentView = 0;
	private CAMApp app = null;
	private LayoutProportion proportion = null;
	/**
	 * Static so other classes can reach the bottom bar and its overlay button; set by
	 * initBottomBtn and initBlankLay.
	 */
	public static LinearLayout bottom;
	public static Button bottomBaffler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The proportion and the image ids must be set before initBottom, because initBottomBtn
		// reads the bar height from one and each tab's icon from the other.
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		app = (CAMApp) getApplication();
		proportion = app.getProportion();
		initImg();
		initBottom();
		initBlank();
	}

	/**
	 * 根据子类提供的tab布局id加载tab按钮
	 * 
	 * @param tabBottomId
	 */
	protected void initBottomBtn(int tabBottomId) {
		// The bar takes its height from the layout proportion, and each tab gets weight 1 so the
		// four tabs share the width equally.
		bottom = (LinearLayout) findViewById(tabBottomId);
		bottom.getLayoutParams().height = proportion.bottomH;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		lp.gravity = Gravity.CENTER;
		for (int i = 0; i < size; i++) {
			tabs[i] = (RelativeLayout) inflater
					.inflate(R.layout.tab_widget_view, null);
			tabIvs[i] = (ImageView) tabs[i].findViewById(R.id.tab_image);
			tabLays[i] = (RelativeLayout) tabs[i].findViewById(R.id.tab_lay);
			// Only tab 3's inner layout gets a fixed width of 54 dp, converted to pixels by
			// DensityUtil.
			if (i == 3) {
				tabLays[i].getLayoutParams().width = DensityUtil.dip2px(this,
						54);
			}
			// The icon is 90% of the bar height and keeps a 93:120 width ratio; for a 120 px bar
			// it is 108 px high and 108 * 93 / 120 = 83 px wide after truncation.
			tabIvs[i].getLayoutParams().height = (int) ((double) proportion.bottomH * 0.9d);
			tabIvs[i].getLayoutParams().width = (int) ((double) proportion.bottomH * 0.9d * 93 / 120);
			tabs[i].setLayoutParams(lp);

			tabs[i].setOnClickListener(new ButtonOnclick(i));
			// Tab 0 starts with its pressed icon, matching the initial lastDisplay of 0.
			if (i != 0)
				((ImageView) tabs[i].findViewById(R.id.tab_image))
						.setImageResource(images[i]);
			else
				((ImageView) tabs[i].findViewById(R.id.tab_image))
						.setImageResource(pressedTabImages[i]);
		}
		bottom.addView(tabs[0]);
		bottom.addView(tabs[1]);
		bottom.addView(tabs[2]);
		bottom.addView(tabs[3]);
	}

	/**
	 * 设置黑色时的蒙版
	 * 
	 * @param bottomBlankId
	 */
	protected void initBlankLay(int bottomBlankId) {
		// Alpha 63 of 255 makes the button's background about one quarter opaque, giving a dim
		// overlay as tall as the tab bar.
		bottomBaffler = (Button) findViewById(bottomBlankId);
		bottomBaffler.getLayoutParams().height = proportion.bottomH;
		bottomBaffler.getBackground().setAlpha(63);

	}

	/**
	 * 设置底部tab栏是否显示
	 * 
	 * @param visibility
	 */
	protected void showBottom(boolean visibility) {

		// Does nothing until initBottomBtn has set the static bar; GONE rather than INVISIBLE, so
		// a hidden bar gives up its space.
		if (bottom != null) {
			if (visibility) {
				bottom.setVisibility(View.VISIBLE);
			} else {
				bottom.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 初始化每个tab普通和选中状态的图片
	 * 
	 */
	private void initImg() {
		images[0] = R.drawable.bottom_cy0;
		images[1] = R.drawable.bottom_gz0;
		images[2] = R.drawable.bottom_gt0;
		images[3] = R.drawable.bottom_wd0;
		pressedTabImages[0] = R.drawable.bottom_cy1;
		pressedTabImages[1] = R.drawable.bottom_gz1;
		pressedTabImages[2] = R.drawable.bottom_gt1;
		pressedTabImages[3] = R.drawable.bottom_wd1;
	}

	/**
	 * Every child intent gets SINGLE_TOP and the pushType extra; pushType 6 and 8 add args -1 and
	 * -2, 9 adds logdate -1 and the NOTIFICATION_WORKLOG action, and other values add nothing
	 * more.
	 */
	private Intent initIntent(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("pushType", pushType);
		switch (pushType) {
		case 6:
			intent.putExtra("args", -1);
			break;
		case 8:
			intent.putExtra("args", -2);
			break;
		case 9:
			intent.putExtra("logdate", -1);
			intent.setAction("NOTIFICATION_WORKLOG");
			break;

		default:
			break;
		}
		// Cleared so a later tab switch does not repeat the push extras.
		pushType = 0;
		return intent;
	}

	/**
	 * Indexes outside 0 to 3 do nothing.
	 */
	public void switchContainerView(int index) {
		switch (index) {
		case 0:
			setContainerView(CONTENT_ACTIVITY_NAME_0, CheckedActivity.class);
			break;
		case 1:
			setContainerView(CONTENT_ACTIVITY_NAME_1, OfficeActivity.class);
			break;
		case 2:
			setContainerView(CONTENT_ACTIVITY_NAME_2, RecentActivity.class);
			break;
		case 3:
			setContainerView(CONTENT_ACTIVITY_NAME_3, MoreActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Same index mapping, routed to the three-argument setContainerView, which clears the
	 * container at once only for tab 0 and otherwise removes old views after a delay.
	 */
	public void switchContainerView(int index, boolean modifyPassword) {
		switch (index) {
		case 0:
			setContainerView(CONTENT_ACTIVITY_NAME_0, CheckedActivity.class, modifyPassword);
			break;
		case 1:
			setContainerView(CONTENT_ACTIVITY_NAME_1, OfficeActivity.class, modifyPassword);
			break;
		case 2:
			setContainerView(CONTENT_ACTIVITY_NAME_2, RecentActivity.class, modifyPassword);
			break;
		case 3:
			setContainerView(CONTENT_ACTIVITY_NAME_3, MoreActivity.class, modifyPassword);
			break;
		default:
			break;
		}
	}

	public void switchTabs(int index) {
		// The old tab gets back its transparent background, normal icon and clickability, while
		// the new tab shows its pressed icon and stops taking clicks; if index equals lastDisplay
		// the later calls win, so that tab stays pressed and unclickable.
		tabs[lastDisplay].setBackgroundColor(lucency);
		tabIvs[lastDisplay].setImageResource(images[lastDisplay]);
		tabIvs[index].setImageResource(pressedTabImages[index]);
		tabIvs[lastDisplay].setEnabled(true);
		tabs[lastDisplay].setClickable(true);
		tabIvs[index].setEnabled(false);
		tabs[index].setClickable(false);
		// The index is stored on the application object before the page is swapped.
		currentView = index;
		app.setCurrentViewIndex(currentView);

		switchContainerView(index);
		// Updated only after the switch, so the next call restores this tab.
		lastDisplay = index;
		tabLastOnClickTime = System.currentTimeMillis();
	}

	private Handler delayAddViewHandler;
	private Handler delayPauseHandler;

	/**
	 * The manager and container are fetched lazily on first use; the child is started before the
	 * views are touched, since its decor view is read from the started activity.
	 */
	protected void setContainerView(String activityName,
			final Class<?> activityClass) {
		Intent intent = null;

		if (null == localActivityManager) {
			localActivityManager = getLocalActivityManager();
		}
		if (null == container) {
			container = getContainer();
		}
		intent = initIntent(activityClass);
		localActivityManager.startActivity(activityName, intent);
		// A removal queued by the three-argument overload is cancelled, because this path clears
		// the container at once and a late removal would take away the view just added.
		if (delayPauseHandler != null) {
			delayPauseHandler.removeCallbacks(delayRemoveViewsRunnable);
		}
		container.removeAllViews();
		CAMLog.d("respone abstract", "remove all views 0");
		View windowDecorView = localActivityManager.getActivity(activityName)
				.getWindow().getDecorView();
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		container.addView(windowDecorView, params);
		CAMLog.d("respone abstract", "add view 0");
	}

	/**
	 * For tab 0 the container is cleared at once; for the other tabs the old views are removed 100
	 * ms later by delayRemoveViewsRunnable.
	 */
	protected void setContainerView(String activityName,
			final Class<?> activityClass, boolean modifyPassword) {
		Intent intent = null;

		if (null == localActivityManager) {
			localActivityManager = getLocalActivityManager();
		}
		if (null == container) {
			container = getContainer();
		}
		intent = initIntent(activityClass);
		localActivityManager.startActivity(activityName, intent);
		if (activityName.equals(CONTENT_ACTIVITY_NAME_0)) {
			container.removeAllViews();
			CAMLog.d("respone abstract", "remove all views 1");
		} else {
			// 用来延时去掉不在栈顶的所有activity对应view
			getDelayHandlerInstance().postDelayed(
					delayRemoveViewsRunnable, 100);
		}

		final View windowDecorView = localActivityManager.getActivity(
				activityName).getWindow().getDecorView();
		// A decor view not yet in the container is added at once; one already there is re-added
		// 200 ms later, after the 100 ms removal has run. Exceptions from addView are swallowed in
		// both cases.
		if (!isExist(container, windowDecorView)) {
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			try {
				container.addView(windowDecorView, params);
				CAMLog.d("respone abstract", "add view");
			} catch (Exception e) {
			}
		} else {
			// 相隔200毫秒将要添加的覆盖视图添加到容器中
			getDelayAddViewHandlerInstance()
					.postDelayed(new Runnable() {

						@Override
						public void run() {
							android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.FILL_PARENT);
							try {
								container.addView(windowDecorView, params);
								CAMLog.d("respone abstract",
										"delay add view");
							} catch (Exception e) {
							}

						}
					}, 200);
		}
	}

	/**
	 * Compares children by identity; a null container gives false.
	 */
	private boolean isExist(ViewGroup container, View windowDecorView) {
		if (container != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				if (container.getChildAt(i) == windowDecorView) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// Tasks are cancelled with interruption allowed before super.onDestroy, and the map is
		// emptied afterwards.
		for (AsyncTask<HttpJson, Integer, JSONObject> t : map.values()) {
			t.cancel(true);
		}
		map.clear();

		super.onDestroy();
	}

	/**
	 * @ClassName:ButtonOnclick
	 * @Description:tab点击事件
	 */
	class ButtonOnclick implements View.OnClickListener {

		int type;

		public ButtonOnclick(int i) {
			type = i;
		}

		public void onClick(View v) {
			// While CAMApp.checking is set the tab does not switch, but for tabs 2 and 3 the
			// location client is stopped either way.
			if (!CAMApp.checking) {
				switchTabs(type);
			}
			if (type != 0 && type != 1) {
				CAMApp.getInstance().getLocationClientInstance().stop();
			}
		}

	}

	// 用于记录上次出发tab时间
	private long tabLastOnClickTime = 0;

	public HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> getTaskMap() {
		return map;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	/**
	 * Tab 3 returns its inner 54 dp layout and the others return the whole tab view; the index
	 * must be 0 to 3 and initBottomBtn must have run, or the slot is out of range or null.
	 */
	public View getShowBadgeView(int i) {
		if (i == 3) {

			return tabLays[i];

		}
		return tabs[i];
	}

	/**
	 * Created once on the calling thread's looper and then reused, so removeCallbacks in
	 * setContainerView reaches runnables posted earlier.
	 */
	private Handler getDelayHandlerInstance() {
		if (delayPauseHandler == null) {
			delayPauseHandler = new Handler();
		}
		return delayPauseHandler;
	}

	private Handler getDelayAddViewHandlerInstance() {
		if (delayAddViewHandler == null) {
			delayAddViewHandler = new Handler();
		}
		return delayAddViewHandler;
	}

	/**
	 * @ClassName:Runnable
	 * @Description:延时移除容器中除新activity以外的别的activity相关的view
	 */
	private Runnable delayRemoveViewsRunnable = new Runnable() {

		// Removes container children by index; any exception during removal is swallowed.
		@Override
		public void run() {
			try {
				for (int i = 0; i < container.getChildCount(); i++) {
					container.removeViewAt(i);
				}

				CAMLog.d("respone abstract", "delay remove all views");
			} catch (Exception e) {
			}
		}
	};

	/**
	 * @Description:子类重写该方法，对tab布局的初始化建立。
	 * @param:
	 * @return:void
	 * @throws 
	 */
	protected abstract void initBottom();

	/**
	 * @Description:子类重写该方法，对黑蒙版左右两侧是否显示内容进行定义。
	 * @param:
	 * @return:void
	 * @throws 
	 */
	protected abstract void initBlank();

	/**
	 * @Description:子类重写该方法，获取填充具体activity的容器
	 * @param:@return
	 * @return:ViewGroup
	 * @throws 
	 */
	protected abstract ViewGroup getContainer();
}
