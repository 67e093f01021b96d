/*
 * Shows a paged list of Business records in a list view, fetched through BusinessHttp.post2 with
 * the request type chosen from the "from" extra (3, 5 or 6) and, for 5, from an "apply" filter
 * that a title pull-down menu can switch. onCreate builds the navigation bar, then the list body,
 * then the listeners, and onResume requests the first page each time the screen comes back. Each
 * response reaches a listHandler, which parses the JSON into Business beans. It then either
 * appends them or replaces the adapter's list, depending on the shared offset, isLoadingMore and
 * isRefresh state. Tapping a row opens BusinessFormActivity for that record.
 */
package com.cyvonia.cam.android.business.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.business.adapter.BusinessListAdapter;
import com.cyvonia.cam.android.business.bean.Business;
import com.cyvonia.cam.android.business.bean.PlaceTimeBean;
import com.cyvonia.cam.android.business.http.BusinessHttp;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.BaseWatcherActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.RemindGuidamceUtil;
import com.cyvonia.cam.android.phone.util.T;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;
import com.cyvonia.cam.android.utils.other.CheckHitUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplyListActivity extends BaseWatcherActivity {

	private RelativeLayout layout = null;
	private RelativeLayout titleLayout = null;
	private TextView title = null;
	private RelativeLayout titlePullLayout = null;
	private ImageView titlePull = null;
	private RelativeLayout body = null;
	private RelativeLayout backLayout = null;
	private ImageView backIcon = null;
	private TextView backText = null;
	private LayoutProportion lp = null;
	private View progressbar = null;
	private RelativeLayout pbLayout = null;
	private TextView pbText = null;
	private View bodyView = null;
	private XListView mListView = null;
	private RelativeLayout pullListLayout = null;
	private RelativeLayout emptyPageLayout = null;
	private BusinessListAdapter adapter = null;
	private View empPage = null;
	/**
	 * Label constants: BACK_STR is the back button text, the TITLE_ values are titles per mode,
	 * and WAIT, AGREE and DISAGREE name the three filter states used both as titles and as menu
	 * labels.
	 */
	private final String BACK_STR = "出差";
	private final String TITLE_APPLY = "我的申请";
	private final String TITLE_BUSINESS = "我的出差";
	private final String TITLE_CC = "抄送给我";
	private final String WAIT = "待审批";
	private final String AGREE = "已通过";
	private final String DISAGREE = "已驳回";
	private final String DOTS = "...";
	private ArrayList<Business> list = null;
	/**
	 * Defaults to -1 when the extra is absent; only 3, 5 and 6 lead to a request or a title, so
	 * any other value leaves an empty screen.
	 */
	private int from;
	private View pullDownView = null;
	private RelativeLayout pullLayout = null;
	private RelativeLayout pullWaitLayout = null;
	private RelativeLayout pullDisagreeLayout = null;
	private RelativeLayout pullAgreeLayout = null;
	/**
	 * Filter index 0, 1 or 2, used only when from is 5; it is sent as the request type and also
	 * picks the title and which menu row is highlighted.
	 */
	private int apply;
	/**
	 * Paging offset; it moves in steps of 20, the same page size passed to every post2 call.
	 */
	private int offset = 0;
	/**
	 * isLoadingMore and isRefresh tell listHandler whether to append or replace, and they are
	 * cleared after every response.
	 */
	private boolean isLoadingMore = false;
	private boolean isRefresh = false;
	private boolean isPullDownViewVisible = false;
	private boolean isEmptyPageViewVisible = false;

    /**
     * When true, going back only finishes this screen; otherwise it also starts BusinessActivity.
     */
    boolean isStart = false;

    private RemindGuidamceUtil dotUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the system bar is set up before the base class builds
        // anything.
        CheckHitUtil.initSystemBar(this);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		from = intent.getIntExtra("from", -1);
		apply = intent.getIntExtra("apply", 0);
        isStart = intent.getBooleanExtra("isStart", false);
		setContentView(R.layout.navigation_bar);
		// initNavigationBar must run before initBody, because it sets lp, title, titleLayout and
		// body, which initBody uses.
		initNavigationBar();
		list = new ArrayList<Business>();
		initBody();
		// listener needs adapter and mListView, which only exist after initBody.
		listener();
        dotUtil = new RemindGuidamceUtil();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Reloads the first page on every resume, including the first one after onCreate, so
		// returning from the form shows fresh data.
		post(0);
		offset = 0;
		progressbar.setVisibility(View.VISIBLE);
	}

	private void listener() {
		// An empty click handler makes the full-screen progress overlay absorb taps, so views
		// underneath cannot be touched while it shows.
		progressbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				return;
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whenback();
			}
		});
		adapter.setCallBack(new BusinessListAdapter.CallBack() {
			@Override
			public void onListenseleFile(Business bean) {
				if (isPullDownViewVisible) {
					hidePullDownView();
				}

                if(null!=bean) {
                    // Copy mode (from 3) marks the record read with fixed state 4; the other modes
                    // pass the bean's own state.
                    if (MyApplyListActivity.this.from == 3) {
                        dotUtil.setRead(4, bean.getId(), 4);
                    } else {
                        dotUtil.setRead(4, bean.getId(), bean.getState());
                    }

                    Intent intent = new Intent();
                    intent.putExtra("object", bean);
                    // Modes 3 and 6 are forwarded unchanged; every other from value is sent to the
                    // form as 5.
                    if (MyApplyListActivity.this.from == 3 || MyApplyListActivity.this.from == 6) {
                        intent.putExtra("from", MyApplyListActivity.this.from);
                    } else {
                        intent.putExtra("from", 5);
                    }
                    intent.setClass(MyApplyListActivity.this, BusinessFormActivity.class);
                    // The request code is the current from value.
                    startActivityForResult(intent, MyApplyListActivity.this.from);
                    MyApplyListActivity.this.overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
			}
		});
        // Load-more stays off until a response reports hasmore as true.
        mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				offset = 0;
                if(adapter != null) {
                    // Clearing the adapter first means the list is empty until the refreshed page
                    // arrives.
                    adapter.setList(new ArrayList<Business>());
                }
				isRefresh = true;
				post(offset);
			}

            @Override
            public void onLoadMore() {
                // Example: the first page is at offset 0, the first load-more asks for 20 and the
                // next one for 40.
                offset = offset + 20;
                isLoadingMore = true;
                post(offset);
            }
        });
	}

	private void post(int os) {
		// Mode 3 sends 3 as the type, mode 6 sends 4, and mode 5 sends apply (0 to 2). Any other
		// from or apply value sends no request.
		switch (from) {
		case 3:
			BusinessHttp.post2(this, new listHandler(), from, 20, os);
			break;
		case 5:
			switch (apply) {
			case 0:
				BusinessHttp.post2(this, new listHandler(), apply, 20, os);
				break;
			case 1:
				BusinessHttp.post2(this, new listHandler(), apply, 20, os);
				break;
			case 2:
				BusinessHttp.post2(this, new listHandler(), apply, 20, os);
				break;
			default:
				break;
			}
			break;
		case 6:
			BusinessHttp.post2(this, new listHandler(), 4, 20, os);
			break;
		default:
			break;
		}
		// The overlay shows only for plain loads; during a pull refresh or load-more it is hidden
		// and the list's own gesture state is stopped later in listHandler.
		if (!isLoadingMore && !isRefresh) {
			progressbar.setVisibility(View.VISIBLE);
		} else {
			progressbar.setVisibility(View.GONE);
		}
	}

	private void whenback() {
		Intent intent = new Intent();
		// The same intent serves as the result, carrying from, and, when isStart is false, as the
		// launch intent for BusinessActivity.
		intent.putExtra("from", from);
		setResult(RESULT_OK, intent);
        if(!isStart) {
            intent.setClass(this, BusinessActivity.class);
            startActivity(intent);
        }
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void showEmptyBody() {
		// Shows the empty page without hiding the list; hideEmptyBody makes the list visible
		// again. The flag stops the same change from repeating.
		emptyPageLayout.setVisibility(View.VISIBLE);
		isEmptyPageViewVisible = true;
	}

	private void hideEmptyBody() {
		mListView.setVisibility(View.VISIBLE);
		emptyPageLayout.setVisibility(View.GONE);
		isEmptyPageViewVisible = false;
	}

	private void hidePullDownView() {
		isPullDownViewVisible = false;
		pullDownView.setVisibility(View.GONE);
		// Also resets the title arrow to its down state, so the arrow always matches the menu.
		titlePull.setBackgroundResource(R.drawable.top_arrowd_n);
	}

	private void initBody() {
		LayoutInflater inflater = LayoutInflater.from(this);
		bodyView = (RelativeLayout) inflater.inflate(
				R.layout.body_business_list, null);
		mListView = (XListView) bodyView.findViewById(R.id.business_form_list);
		mListView.setFadingEdgeLength(0);
		mListView.setCacheColorHint(0);
		pullListLayout = (RelativeLayout) bodyView
				.findViewById(R.id.business_form_list_pull);
		emptyPageLayout = (RelativeLayout) bodyView
				.findViewById(R.id.business_form_empty_layout);
		body.addView(bodyView);
		// The adapter wraps list at first, but setList calls later replace what it holds, so
		// adapter.getList() is the source of truth after that.
		adapter = new BusinessListAdapter(this, list, mListView, null, null,
				false);
		mListView.setAdapter(adapter);
		empPage = (RelativeLayout) inflater.inflate(R.layout.body_no_data, null);
		LinearLayout empHeight = (LinearLayout) empPage
				.findViewById(R.id.body_no_data_height);
		ImageView empIcon = (ImageView) empPage
				.findViewById(R.id.body_no_data_icon);
		// Centres the empty icon vertically. Example: with layoutH 1000, itemH 100 and face 50 the
		// spacer is 1000/2 - (100+100)/2 = 400.
		empHeight.getLayoutParams().height = (lp.layoutH / 2 - (lp.itemH + lp.face
				* 2) / 2);
		empHeight.getLayoutParams().width = lp.face * 2;
		empIcon.getLayoutParams().height = lp.face * 2;
		empIcon.getLayoutParams().width = lp.face * 2;
		emptyPageLayout.addView(empPage);
		// The status pull-down menu and all its listeners exist only in mode 5; in other modes
		// pullDownView and titlePull stay null.
		if (from == 5) {
			pullDownView = (RelativeLayout) inflater.inflate(
					R.layout.pull_down_list, null);
			pullLayout = (RelativeLayout) pullDownView
					.findViewById(R.id.pull_down_list_layout);
			pullWaitLayout = (RelativeLayout) pullDownView
					.findViewById(R.id.pull_down_list_wait_layout);
			// pullAgreeLayout is bound to the "all" row and pullDisagreeLayout to the "done" row;
			// the label texts are set to match just below.
			pullAgreeLayout = (RelativeLayout) pullDownView
					.findViewById(R.id.pull_down_list_all_layout);
			pullDisagreeLayout = (RelativeLayout) pullDownView
					.findViewById(R.id.pull_down_list_done_layout);
			TextView done = (TextView) pullDownView
					.findViewById(R.id.pull_down_list_done);
			TextView wait = (TextView) pullDownView
					.findViewById(R.id.pull_down_list_wait);
			TextView all = (TextView) pullDownView
					.findViewById(R.id.pull_down_list_all);
			all.setText(AGREE);
			done.setText(DISAGREE);
			wait.setText(WAIT);
			// The menu is 47% of the layout width, truncated; for example, a width of 1080 gives
			// (int) 507.6 = 507.
			pullLayout.getLayoutParams().width = (int) (lp.layoutW * 0.47);
			pullWaitLayout.getLayoutParams().height = (int) (lp.itemH * 0.716);
			pullAgreeLayout.getLayoutParams().height = (int) (lp.itemH * 0.716);
			pullDisagreeLayout.getLayoutParams().height = (int) (lp.itemH * 0.716);
			pullListLayout.addView(pullDownView);
			pullDownView.setVisibility(View.GONE);
			titlePullLayout = (RelativeLayout) findViewById(R.id.navigation_title_pull_layout);
			titlePull = (ImageView) findViewById(R.id.navigation_title_pull);
			titlePull.setVisibility(View.VISIBLE);
			titlePullLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPullDownViewVisible) {
						hidePullDownView();
					} else {
						isPullDownViewVisible = true;
						pullDownView.setVisibility(View.VISIBLE);
						titlePull
								.setBackgroundResource(R.drawable.top_arrowd_up_n);
						// When the menu opens, the row for the current apply is drawn with the _a
						// background and the other two with _n.
						switch (apply) {
						case 0:
							pullWaitLayout
									.setBackgroundResource(R.drawable.pull_down_bg_a);
							pullAgreeLayout
									.setBackgroundResource(R.drawable.pull_down_bg_n);
							pullDisagreeLayout
									.setBackgroundResource(R.drawable.pull_down_bg_n);
							break;
						case 1:
							pullAgreeLayout
									.setBackgroundResource(R.drawable.pull_down_bg_a);
							pullWaitLayout
									.setBackgroundResource(R.drawable.pull_down_bg_n);
							pullDisagreeLayout
									.setBackgroundResource(R.drawable.pull_down_bg_n);
							break;
						case 2:
							pullDisagreeLayout
									.setBackgroundResource(R.drawable.pull_down_bg_a);
							pullWaitLayout
									.setBackgroundResource(R.drawable.pull_down_bg_n);
							pullAgreeLayout
									.setBackgroundResource(R.drawable.pull_down_bg_n);
							break;
						default:
							break;
						}
					}
				}
			});
			// Each menu row sets the title and apply, clears the list, requests the first page
			// directly with offset 0, and then resets offset so a later load-more continues from
			// there.
			pullWaitLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					title.setText(WAIT);
					apply = 0;
					hidePullDownView();
					if (adapter != null) {
						adapter.setList(new ArrayList<Business>());
					}
					titlePull.setBackgroundResource(R.drawable.top_arrowd_n);
					BusinessHttp.post2(MyApplyListActivity.this,
							new listHandler(), apply, 20, 0);
					offset = 0;
					progressbar.setVisibility(View.VISIBLE);
				}
			});
			pullAgreeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					title.setText(AGREE);
					apply = 1;
					hidePullDownView();
					if (adapter != null) {
						adapter.setList(new ArrayList<Business>());
					}
					titlePull.setBackgroundResource(R.drawable.top_arrowd_n);
					BusinessHttp.post2(MyApplyListActivity.this,
							new listHandler(), apply, 20, 0);
					offset = 0;
					progressbar.setVisibility(View.VISIBLE);
				}
			});
			pullDisagreeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					title.setText(DISAGREE);
					apply = 2;
					hidePullDownView();
					if (adapter != null) {
						adapter.setList(new ArrayList<Business>());
					}
					titlePull.setBackgroundResource(R.drawable.top_arrowd_n);
					BusinessHttp.post2(MyApplyListActivity.this,
							new listHandler(), apply, 20, 0);
					offset = 0;
					progressbar.setVisibility(View.VISIBLE);
				}
			});
			// Taps on the title bar, the extra area or the list close an open menu.
			titleLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPullDownViewVisible) {
						hidePullDownView();
					}
				}
			});
			RelativeLayout extraLayout = (RelativeLayout) bodyView
					.findViewById(R.id.business_form_extra_layout);
			extraLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPullDownViewVisible) {
						hidePullDownView();
					}
				}
			});
			mListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (isPullDownViewVisible) {
						hidePullDownView();
					}
					// Returning false lets the list still handle the touch, so scrolling works
					// while the menu closes.
					return false;
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back runs whenback and then still passes the key to super.
			whenback();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initNavigationBar() {
		// The shared proportion object gives all the pixel sizes used by both init methods.
		lp = CAMApp.getInstance().getProportion();
		layout = (RelativeLayout) findViewById(R.id.layout);
		titleLayout = (RelativeLayout) findViewById(R.id.navigation_title_layout);
		title = (TextView) findViewById(R.id.navigation_title);
		body = (RelativeLayout) findViewById(R.id.navigation_body);
		backLayout = (RelativeLayout) findViewById(R.id.navigation_back_layout);
		backIcon = (ImageView) findViewById(R.id.navigation_back_icon);
		backText = (TextView) findViewById(R.id.navigation_back_text);
		switch (from) {
		case 5:
			switch (apply) {
			case 0:
				title.setText(WAIT);
				break;
			case 1:
				title.setText(AGREE);
				break;
			case 2:
				title.setText(DISAGREE);
				break;
			default:
				break;
			}
			break;
		case 6:
			title.setText(TITLE_BUSINESS);
			break;
		case 3:
			title.setText(TITLE_CC);
			break;
		default:
			break;
		}
		backText.setText(BACK_STR);
		titleLayout.getLayoutParams().height = lp.titleH;
		backIcon.getLayoutParams().height = lp.title_backH;
		backIcon.getLayoutParams().width = lp.title_backW;
		LayoutInflater inflate = LayoutInflater.from(this);
		progressbar = (RelativeLayout) inflate.inflate(
				R.layout.progressbar_file, null);
		pbLayout = (RelativeLayout) progressbar
				.findViewById(R.id.progressbar_layout);
		pbText = (TextView) progressbar.findViewById(R.id.progressbar_text);
		// Making the overlay as tall as the screen lets it cover the whole layout when it is
		// visible.
		pbLayout.getLayoutParams().height = lp.screenH;
		layout.addView(progressbar);
	}

	/**
	 * A new instance is created for each request, and it handles that request's single result
	 * message.
	 */
	private class listHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The overlay is hidden for every message, even when it has no usable JSON.
			progressbar.setVisibility(View.GONE);
			String str;
			if (msg != null && msg.obj != null) {
				JSONObject json = (JSONObject) msg.obj;
				if (json != null) {
					Log.e("busi", "result="+json.toString());
					if (Helper.check(json)) {
						// hasmore decides whether the next scroll to the bottom can trigger
						// onLoadMore.
						if (json.optBoolean("hasmore", false)) {
							mListView.setPullLoadEnable(true);
						} else {
							mListView.setPullLoadEnable(false);
						}
						JSONArray array = json.optJSONArray("list");
						if (array != null) {
							ArrayList<Business> tempList = new ArrayList<Business>();
							for (int i = 0; i < array.length(); i++) {
								try {
									JSONObject object = (JSONObject) array.get(i);
									Business bean = new Business();
									bean.setId(object.optString("id"));
									bean.setApplicant(object
											.optString("applicant"));
									bean.setApplicantName(object
											.optString("applyname"));
									// optLong returns 0 when a time is absent, so missing times
									// come out as 0.
									long start = object.optLong("starttime");
									long end = object.optLong("finishtime");
									bean.setStart(start);
									bean.setEnd(end);
									bean.setCity(object.optString("city"));
									int days = object.optInt("days");
									bean.setDays(days);
									bean.setHideHour(object.optBoolean(
											"hiddenhours", false));
									bean.setHours(object.optDouble("hours"));
									bean.setReason(object.optString("reason"));
                                    // A missing hasread counts as read, so only an explicit false
                                    // marks a record unread.
                                    bean.setRead(object.optBoolean("hasread",true));

									JSONArray array_staffs = object
											.optJSONArray("staffs");
									if (array_staffs != null) {
										ArrayList<String> mateList = new ArrayList<String>();
										for (int j = 0; j < array_staffs.length(); j++) {
											String staff = array_staffs.optString(j);
											// Blank staff names are skipped; the cc list below
											// filters the same way.
											if (!StringUtil.isEmpty(staff)) {
												mateList.add(staff);
											}
										}
										bean.setMates(mateList);
									}
									JSONArray array_ccs = object.optJSONArray("ccs");
									if(array_ccs != null) {
										ArrayList<String> ccList = new ArrayList<String>();
										for(int k = 0; k < array_ccs.length(); k++) {
											String cc = array_ccs.optString(k);
											if (!StringUtil.isEmpty(cc)) {
                                                ccList.add(cc);
                                            }
										}
										bean.setCc(ccList);
									}
									// parse city list: "citytimes":[{},{}]
									JSONArray array_citytimes = object.optJSONArray("citytimes");
									// Each citytimes entry becomes one PlaceTimeBean appended to
									// the bean, in array order.
									if(array_citytimes !=null && array_citytimes.length()>0){
										int length = array_citytimes.length();
										for(int index = 0; index < length; index++){
											JSONObject element = array_citytimes.optJSONObject(index);
											PlaceTimeBean placeTime = new PlaceTimeBean(element.optString("city"),
													element.optLong("starttime"),
													element.optLong("finishtime"));
                                            bean.addPlaceTimeBeans(placeTime);
										}
									}
									bean.setState(object.optInt("state"));
									bean.applystate = object.optInt("applystate");
									bean.setReject(object.optString("reject"));
									bean.setAuditor(object.optString("auditor"));
									bean.setApplicant(object.optString("applicant"));
									tempList.add(bean);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Load-more appends to the current list; refresh and plain loads
							// replace it with the new page.
							if (isLoadingMore) {
								adapter.getList().addAll(tempList);
								adapter.notifyDataSetChanged();
								mListView.stopLoadMore();
								isLoadingMore = false;
							} else {
								if (isRefresh) {
									isRefresh = false;
									adapter.setList(tempList);
									mListView.stopRefresh();
								} else {
									adapter.setList(tempList);
								}
							}
							// Empty-state check: a page that leaves the adapter empty shows the
							// empty page, and a non-empty one hides it. Both checks depend on the
							// flag.
							if (adapter.getList() == null || adapter.getList().size() == 0){
								if (!isEmptyPageViewVisible){
									showEmptyBody();
								}
							} else {
								if (isEmptyPageViewVisible){
									hideEmptyBody();
								}
							}
						}
					} else {
						
						// When Helper.check fails, the server's explanation is shown as a toast
						// and both pull indicators are stopped, leaving the list unchanged.
						str = json.optString("explanation");
						T.showShort(MyApplyListActivity.this, str);
						mListView.stopLoadMore();
						mListView.stopRefresh();
					}
				}
			}
			// Both flags are cleared whatever the outcome, so the next request starts in
			// plain-load state.
			isLoadingMore = false;
			isRefresh = false;
		}
	}
}
