/*
 * Connects a DayViewPager to the schedules of each shown day and turns taps on them into activity
 * launches. When the pager asks for a day's events, that day's ScheduleBean list is read from the
 * app-wide map. The list is sorted and split into groups of overlapping items, and each group is
 * packed into non-overlapping columns. Columns beyond a limit are folded into one "..." holder.
 * Page swipes and programmatic date changes share the isClickCalendar flag, so that only swipes
 * post a message to the owner's Handler.
 */
package com.cyvonia.cam.android.schedule.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvonia.cam.android.meeting.activity.LaunchMeetingDetailActivity;
import com.cyvonia.cam.android.meeting.activity.NewMeetingDetailActivity;
import com.cyvonia.cam.android.newmission.activity.NewMissionActivity;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.DateFormatUtil;
import com.cyvonia.cam.android.schedule.activity.AddScheduleActivity;
import com.cyvonia.cam.android.schedule.activity.MyScheduleActivity;
import com.cyvonia.cam.android.schedule.activity.ScheduleListActivity;
import com.cyvonia.cam.android.schedule.bean.MyEventHolder;
import com.cyvonia.cam.android.schedule.bean.ScheduleBean;
import com.cyvonia.cam.android.schedule.bean.ScheduleGroup;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import ru.fallgamlet.dayview.ColoredInterval;
import ru.fallgamlet.dayview.DayViewPager;
import ru.fallgamlet.dayview.IEventHolder;
import ru.fallgamlet.dayview.MinuteInterval;
import ru.fallgamlet.dayview.TimeLineView;

public class ScheduleEventUtils {
	/**
	 * Feeds generateWorkTimes only; each call to it draws new bounds while workIntervals is still
	 * empty.
	 */
	private Random random = new Random();// 生成随机数
	/**
	 * Holds one interval per weekday, indexed Monday = 0 to Sunday = 6, as getWorkTime expects.
	 */
	private List<MinuteInterval> workIntervals = new ArrayList<MinuteInterval>(7);
	private ArrayList<ScheduleBean> list = new ArrayList<ScheduleBean>();
	private Context mContext;
    private boolean send = true;
	// 滚动到第 9 小时的位置（每小时 40dp）
	private Runnable scroll = new Runnable() {
		@Override
		public void run() {
			// With a density of 2.0, dipToPx gives (int)(80 + 0.5) = 80 px per hour, so the offset
			// is 720 px.
			int offset = dipToPx(mContext, 40.0f) * 9;
			dayViewPager.scrollTo(0, offset);
		}
	};
	/**
	 * Passed to the detail and list activities as the "enable" extra.
	 */
	private boolean isEnable;
	/**
	 * Receives a message with what = 0 each time a page swipe changes the date; see setDate.
	 */
	private Handler mHandler;
	private String dateStr;
    /**
     * Sets how many columns a group shows before the rest are merged; used as both a count and the
     * index of the first merged column.
     */
    private static final int maxcloumn = 3;
	/**
	 * The pager must be stored before initPager runs, because initPager registers all four
	 * listeners on it.
	 */
	public ScheduleEventUtils(Context context, DayViewPager dayViewPager, Handler mHandler, boolean isEnable) {
		mContext = context;
		this.isEnable = isEnable;
		this.mHandler = mHandler;
		this.dayViewPager = dayViewPager;
		initPager();
	}

	private DayViewPager dayViewPager;

	private void initPager() {
		dayViewPager.setOnContentListener(getContextListener());
		dayViewPager.setOnDesignListener(getDesignListener());
		dayViewPager.setOnPageListener(getOnPageChangeListener());
		dayViewPager.setOnDateTimeSelectListener(getDateTimeSelectListener());
		// The current-time line is shown on every page, not only today's.
		dayViewPager.showCurrentTimeLine(true);
		dayViewPager.setFocusable(false);
	}
	
	/**
	 * @explain 当天时显示当前时间前两小时，否则滚动到固定位置
	 */
	public void seScroll(long selecttime) {
		// On today's page the view starts two hours before now; on any other day it starts at
		// minute 525, which is 08:45.
		if(ScheduleUtils.isTody(selecttime, System.currentTimeMillis())) {
			Calendar calendarFrom = Calendar.getInstance();
			int hour = calendarFrom.get(Calendar.HOUR_OF_DAY);
			int min = calendarFrom.get(Calendar.MINUTE);

			// At 01:30 the hour becomes -1 and is clamped to 0, so the scroll goes to minute 30
			// rather than to a negative position.
			hour = hour - 2;
			if(hour < 0) {
				hour = 0;
			}
			dayViewPager.newScrollByMinute(hour*60 + min);
		} else {
			dayViewPager.newScrollByMinute(525);
		}
	}

	/**
	 * Created once by getContextListener and reused, so the pager always gets the same instance.
	 */
	private DayViewPager.OnContentListener contextListener;

	@NonNull
	public DayViewPager.OnContentListener getContextListener() {
		if (contextListener == null) {
			contextListener = new DayViewPager.OnContentListener() {
				@Override
				public List<IEventHolder> getEvents(Calendar date) {
					// The events are rebuilt from the shared map each time the pager asks, so
					// notifyDataChanged is enough to show changed data.
					return generateEventHolders(date);
				}

				@Override
				public List<ColoredInterval> getColoredIntervals(Calendar date) {
					// No colored intervals and no disabled intervals are supplied, and the visible
					// range covers the whole day from hour 0 to 24.
					return null;
				}

				@Override
				public List<MinuteInterval> getDisabledIntervals(Calendar date) {
					return null;
				}

				@Override
				public int getMinHour(Calendar date) {
					return 0;
				}

				@Override
				public int getMaxHour(Calendar date) {
					return 24;
				}
			};
		}
		return contextListener;
	}

	/**
	 * Fills the seven intervals on first use, then maps the weekday to its index; an unmatched
	 * value falls back to index 0.
	 */
	private MinuteInterval getWorkTime(int dayOfWeek) {
		generateWorkTimes();
		int idx = 0;
		switch (dayOfWeek) {
			case Calendar.MONDAY:
				idx = 0;
				break;
			case Calendar.TUESDAY:
				idx = 1;
				break;
			case Calendar.WEDNESDAY:
				idx = 2;
				break;
			case Calendar.THURSDAY:
				idx = 3;
				break;
			case Calendar.FRIDAY:
				idx = 4;
				break;
			case Calendar.SATURDAY:
				idx = 5;
				break;
			case Calendar.SUNDAY:
				idx = 6;
				break;
			default:
				break;
		}

		return workIntervals.get(idx);
	}

	private void generateWorkTimes() {
		if (workIntervals == null || workIntervals.isEmpty()) {
			for (int i = 0; i < 7; i++) {
				// Gives min0 in 5..9 and max0 in 16..23, drawn at random for each weekday.
				int min0 = random.nextInt(5) + 5;
				int max0 = random.nextInt(8) + 16;
				MinuteInterval workTime = new MinuteInterval(min0, max0);
				workIntervals.add(workTime);
			}
		}
	}

	private List<IEventHolder> generateEventHolders(final Calendar date) {
		// The map key is the day formatted with LEAVE_DATE_FORMATE, so the map must be filled
		// under the same format or the day shows empty.
		String dateStr = DateFormatUtil.LEAVE_DATE_FORMATE.format(new Date(date.getTimeInMillis()));
		ArrayList<ScheduleBean> dayList = CAMApp.getInstance().getComMap().get(dateStr);
		List<IEventHolder> holders = new ArrayList<>();
		if (dayList != null && dayList.size() > 0) {
		    // buildScheduleGroup sorts dayList in place, so the list held in the shared map is
		    // reordered as well.
		    ArrayList<ScheduleGroup> grouplist = ScheduleEventUtils.buildScheduleGroup(dayList);
			holders.addAll(buildEventHolder(mContext, grouplist));
            for(int i = 0; i < holders.size(); i++) {
                // The cast holds because buildEventHolder only creates MyEventHolder objects.
                MyEventHolder holder = (MyEventHolder) holders.get(i);
                holder.setListener(new MyScheduleActivity.OnClickListener() {
                    @Override
                    public void onClick(IEventHolder eve) {
                        MyEventHolder myHolder = (MyEventHolder) eve;
                        // A holder with a schedule stands for a single item and opens by linkType;
                        // a merged "..." holder has no schedule and opens the list of its
                        // schedules.
                        if(myHolder.schedule != null) {
	                        // Items with an empty title ignore taps.
	                        if(StringUtil.isEmpty(myHolder.schedule.title)) {
		                        return;
	                        }
                            switch (myHolder.schedule.linkType) {
                                case 13:
                                    Intent intent = new Intent();
                                    // Meetings open only from MyScheduleActivity. Managers, or
                                    // anyone viewing another staff member, get the launch detail
                                    // screen with the schedule id; others get the new detail
                                    // screen with the id, linkId and selected day.
                                    if(mContext instanceof MyScheduleActivity) {
                                        if(((MyScheduleActivity)mContext).isManager) {
                                            intent.setClass(mContext,
                                                    LaunchMeetingDetailActivity.class);
                                            intent.putExtra("extra_push_meetid",
                                                    myHolder.schedule.id);
                                        } else {
	                                        if(!StringUtil.isEmpty(((MyScheduleActivity) mContext).staffId)) {
		                                        intent.setClass(mContext,
				                                        LaunchMeetingDetailActivity.class);
		                                        intent.putExtra("extra_push_meetid",
				                                        myHolder.schedule.id);
	                                        } else {
		                                        intent = new Intent(
				                                        mContext,
				                                        NewMeetingDetailActivity.class);
		                                        intent.putExtra("extra_schedule_meetid",
				                                        myHolder.schedule.id);
		                                        intent.putExtra("extra_push_meetid",
				                                        myHolder.schedule.linkId);
		                                        intent.putExtra("extra_schedule_day",
				                                        ((MyScheduleActivity) mContext).selectTime);
	                                        }
                                        }
                                        mContext.startActivity(intent);
                                    }
                                    break;
								case 14: {
									Map< String, String > params = new HashMap<>();
									params.put("id", myHolder.schedule.linkId);
									Intent preintent = new Intent();
									preintent.setClass(mContext,
											NewMissionActivity.class);
									preintent.addCategory(Intent.CATEGORY_DEFAULT);
									// putExtra replaces the value under an existing key, so with
									// missionMode 1 the second "url" overrides the first.
									preintent.addCategory("com.moon.android.intent.category.WEEX");
									preintent.putExtra("page", 14);
									preintent.putExtra("missionid",
											myHolder.schedule.linkId);
									preintent.putExtra("map",
											(Serializable) params);
									preintent.putExtra(
											"url",
											"file://assest/mission/AddCompleteMissionView.js");
									if (CAMApp.missionMode == 1) {
										preintent.putExtra(
												"url",
												"file://assest/mission/ProjectMissionViewDetail.js");
									}
									// The result comes back to MyScheduleActivity under
									// DETAIL_BACK; from any other context nothing is started.
									if(mContext instanceof MyScheduleActivity) {
										((MyScheduleActivity)mContext).startActivityForResult(preintent, MyScheduleActivity.DETAIL_BACK);
									}
								} break;
								case 85:
									// Reuses the intent variable declared in case 13, which is
									// legal because a switch shares one scope; it gets a new
									// Intent here.
									intent = new Intent();
									intent.setClass(mContext, AddScheduleActivity.class);
									// The full schedule goes to the edit screen, along with
									// staffid when viewing another staff member.
									intent.putExtra("schedule", myHolder.schedule);
									intent.putExtra("enable", isEnable);
									if(mContext instanceof MyScheduleActivity) {
										String staffId = ((MyScheduleActivity) mContext).staffId;
										if(!StringUtil.isEmpty(staffId)) {
											intent.putExtra("staffid", staffId);
										}
										((MyScheduleActivity)mContext).startActivityForResult(intent, MyScheduleActivity.DETAIL_BACK);
									}
									break;
                                default:
                                    break;
                            }
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(mContext, ScheduleListActivity.class);
                            // The schedules of the merged columns go to the list screen, with the
                            // manager flag, selected day and optional staff id.
                            intent.putExtra("commonlist", myHolder.getSchedules());
	                        intent.putExtra("enable", isEnable);
	                        if(mContext instanceof MyScheduleActivity) {
	                        	intent.putExtra("isManager",
			                            ((MyScheduleActivity) mContext).isManager);
			                    intent.putExtra("selecttime",
			                            ((MyScheduleActivity) mContext).selectTime);
		                        String staffId = ((MyScheduleActivity) mContext).staffId;
		                        if(!StringUtil.isEmpty(staffId)) {
			                        intent.putExtra("staffid", staffId);
		                        }
		                        ((MyScheduleActivity)mContext).startActivityForResult(intent, MyScheduleActivity.DETAIL_BACK);
	                        }
                        }
                    }
                });
            }
		}
		return holders;
	}
	
	/**
	 * @explain 把日程组转换成视图用的事件，超过 maxcloumn + 1 列时其余列合并为一个事件
	 */
	public static ArrayList<MyEventHolder> buildEventHolder(Context mContext,
			ArrayList<ScheduleGroup> grouplist) {
		ArrayList<MyEventHolder> holderlist = new ArrayList<MyEventHolder>();
		if (grouplist != null && grouplist.size() > 0) {
			int grouplistSize = grouplist.size();
			for (int i = 0; i < grouplistSize; i++) {
				ScheduleGroup group = grouplist.get(i);
				List<List<ScheduleBean>> bookcolumns = group.columns;
				// Folding starts only above maxcloumn + 1 columns. With 5 columns, columns 0-2
				// give one holder per item and columns 3-4 become one merged holder; with exactly
				// 4, every item gets its own holder.
				if (bookcolumns.size() > maxcloumn + 1) {
					for (int index = 0; index < maxcloumn; index++) {
						List<ScheduleBean> columns = bookcolumns.get(index);
						for (ScheduleBean book : columns) {
							holderlist.add(convertHolder(mContext, book));
						}
					}
					holderlist.add(convertHolder(mContext, group));
				} else if (bookcolumns.size() > 0) {
					for (List<ScheduleBean> columns : bookcolumns) {
						for (ScheduleBean book : columns) {
							holderlist.add(convertHolder(mContext, book));
						}
					}
				}
			}
		}
		return holderlist;
	}

	private static MyEventHolder convertHolder(Context mContext, ScheduleBean book) {
		MyEventHolder holder = new MyEventHolder(mContext, book);
		return holder;
	}

	/**
	 * Call this only when the group has more than maxcloumn columns, since it reads
	 * columns.get(maxcloumn) and that column's first item.
	 */
	private static MyEventHolder convertHolder(Context mContext, ScheduleGroup group) {
		int columnsCount = group.columns.size();
		List<ScheduleBean> mergelist = group.columns.get(maxcloumn);
		long startTime = mergelist.get(0).showStartTime;
		// endTime starts at the first merged item's start, but the loop raises it to that item's
		// end and to any later end.
		long endTime = mergelist.get(0).showStartTime;
		ArrayList<ScheduleBean> comlist = new ArrayList<ScheduleBean>();
		String comids = "";
		// The merged holder spans from the earliest start to the latest end over every item in
		// columns maxcloumn and above.
		for (int index = maxcloumn; index < columnsCount; index++) {
			List<ScheduleBean> columns = group.columns.get(index);
			for (ScheduleBean book : columns) {
				comlist.add(book);
				if (comids.indexOf(book.id) != -1) {
					comids += book.id;
				}
				if (startTime > book.showStartTime) {
					startTime = book.showStartTime;
				}
				if (endTime < book.showEndTime) {
					endTime = book.showEndTime;
				}
			}
		}
		// The holder is titled "..." and keeps the folded items in its schedule list for the tap
		// handler.
		MyEventHolder holder = new MyEventHolder(mContext, "...", new Date(
				startTime), new Date(endTime));
		holder.setSchedules(comlist);
		return holder;
	}

	private DayViewPager.OnDesignListener designListener;

	@NonNull
	public DayViewPager.OnDesignListener getDesignListener() {
		if (designListener == null) {
			designListener = new DayViewPager.OnDesignListener() {
				@Override
				public void onDesignDateTitle(@Nullable TextView dayTitle) {
					if (dayTitle != null) {
						// The pager's own day title is hidden.
						dayTitle.setVisibility(View.GONE);
					}
				}

				@Override
				public void onDesignTimeLineView(@Nullable TimeLineView view) {
					if (view == null) {
						return;
					}
				}

				@Override
				public DateFormat getDayFormat() {
					// The day format uses the device's default locale for the month name.
					return new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
				}
			};
		}
		return designListener;
	}
	
	public void notifyDataChanged() {
		dayViewPager.notifyDataChanged();
	}

	/**
	 * Set by setDate(date, false) so that the page change it causes is not treated as a swipe;
	 * onPageSelected clears it.
	 */
	public boolean isClickCalendar;
	public boolean isScrollTable;
	private DayViewPager.OnPageChangeListener onPageChangeListener;

	@NonNull
	public DayViewPager.OnPageChangeListener getOnPageChangeListener() {
		if (onPageChangeListener == null) {
			onPageChangeListener = new DayViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(Calendar date) {
					// A page change that follows a calendar click only clears the flag. A user
					// swipe marks the activity's calendar for update and goes through setDate with
					// isScrolled true, which posts the new date to the Handler.
					if(isClickCalendar) {
						isClickCalendar = false;
					} else {
						if(mContext instanceof MyScheduleActivity) {
							((MyScheduleActivity)mContext).isCanSetCalendar = true;
						}
						isScrollTable = true;
						setDate(date == null ? null : date.getTime(), true);
					}

				}
			};
		}
		return onPageChangeListener;
	}

	/**
	 * dip 转 px
	 */
	static int dipToPx(Context context, float dip) {

		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 1.5 dp at
		// density 1.5 gives 2.25 + 0.5, which is 2.
		return (int) (dip * context.getResources().getDisplayMetrics().density
				+ 0.5f);
	}
	
	/**
	 * A null date returns before the flag, the message or the pager change.
	 */
	public void setDate(Date date, boolean isScrolled) {
        if (date == null) {
            return;
        }
        if (isScrolled) {
        	// The message carries the date as epoch milliseconds (a Long) in obj, with what = 0.
        	Message message = new Message();
        	message.obj = date.getTime();
        	message.what = 0;
        	mHandler.sendMessage(message);
        } else {
            // The flag is set before setCurrentItem so that the page change which follows is
            // recognized as coming from the calendar.
            isClickCalendar = true;
        }

		if (dayViewPager != null) {
			dayViewPager.setCurrentItem(date);
		}
	}

	private DayViewPager.OnDateTimeSelectListener onDateTimeSelectListener;

	public DayViewPager.OnDateTimeSelectListener getDateTimeSelectListener() {
		if (onDateTimeSelectListener == null) {
			onDateTimeSelectListener = new DayViewPager.OnDateTimeSelectListener() {
				@Override
				public void onTimePress(Object holder, Calendar date) {
					new SimpleDateFormat("yyyy.MM.dd  HH:mm", Locale.getDefault()).format(date.getTime());
				}

				@Override
				public void onTimeLongPressed(Object holder, Calendar date) {
					new SimpleDateFormat("yyyy.MM.dd  HH:mm", Locale.getDefault()).format(date.getTime());
				}
			};
		}
		return onDateTimeSelectListener;
	}
	
    /**
     * @explain 取得一天日程安排的聚合类
     */
    public static ArrayList<ScheduleGroup> buildScheduleGroup(
            ArrayList<ScheduleBean> comlist) {
        // Each new item is compared only with the span of the newest group. Because the list is
        // sorted by start, an item that misses that span starts a new group. For A 9-10, B 9:30-11
        // and C 11-12, A and B form one group spanning 9-11; C starts a new group, since its start
        // equals that end.
        ArrayList<ScheduleGroup> grouplist = new ArrayList<ScheduleGroup>();
        if (comlist != null && comlist.size() > 0) {
            // Sorting here changes the order of the caller's list.
            sort(comlist);
            ScheduleGroup group = new ScheduleGroup();
            ScheduleBean com = comlist.get(0);
            addSchedule2Group(group, com);
            group.firstStart = com.showStartTime;
            group.lastEnd = com.showEndTime;
            grouplist.add(group);
            int comlistSize = comlist.size();
            for (int i = 1; i < comlistSize; i++) {
                ScheduleGroup lastGroup = grouplist.get(grouplist.size() - 1);
                com = comlist.get(i);
                mergeBook(grouplist, lastGroup, com);
            }
        }
        return grouplist;
    }
    
	private static void mergeBook(ArrayList<ScheduleGroup> grouplist,
			ScheduleGroup group, ScheduleBean meet) {
		// An item that overlaps the group's span joins it and may widen the span; otherwise it
		// opens a new group holding only itself.
		if (isConflict(meet, group.firstStart, group.lastEnd)) {
			addSchedule2Group(group, meet);
			changeGroupTime(group, meet);
		} else {
			ScheduleGroup addcomgroup = new ScheduleGroup();
			addSchedule2Group(addcomgroup, meet);
			addcomgroup.firstStart = meet.showStartTime;
			addcomgroup.lastEnd = meet.showEndTime;
			grouplist.add(addcomgroup);
		}
	}

	private static void sort(ArrayList<ScheduleBean> comlist) {
		Collections.sort(comlist, new Comparator<ScheduleBean>() {
			@Override
			public int compare(ScheduleBean o1, ScheduleBean o2) {
				int result = 0;
				// A null entry compares equal to everything, so nulls are left wherever the sort
				// puts them.
				if (o1 == null || o2 == null) {
					return result;
				}
				ScheduleBean b1 = (ScheduleBean) o1;
				ScheduleBean b2 = (ScheduleBean) o2;
				// Items are ordered by start time, and items with the same start by end time, so
				// shorter items come first.
				result = Long.valueOf(b1.showStartTime).compareTo(Long
						.valueOf(b2.showStartTime));
				if (result == 0) {
					result = Long.valueOf(b1.showEndTime).compareTo(
                            Long.valueOf(b2.showEndTime));
				}
				return result;
			}
		});
	}

    /**
     * @param group
     * @explain 计算并把日程添加到的日程组中
     */
    private static void addSchedule2Group(ScheduleGroup group, ScheduleBean meet) {
        // First-fit packing: the item goes into the first column where it overlaps nothing, or
        // into a new column at the end. The columns shown left to right therefore keep the order
        // they were created in.
        List<List<ScheduleBean>> bookcoms = group.columns;
        if (bookcoms.size() > 0) {
            boolean isadded = false;
            for (List<ScheduleBean> columns : bookcoms) {
                // Empty columns are skipped; this method never creates one, since every new column
                // gets its item at once.
                if (columns.size() > 0) {
                    boolean isconflict = false;
                    for (ScheduleBean meet2 : columns) {
                        if (isConflict(meet2, meet)) {
                            isconflict = true;
                            break;
                        }
                    }
                    if (!isconflict) {
                        columns.add(meet);
                        isadded = true;
                        break;
                    }
                }
            }
            if (!isadded) {
                List<ScheduleBean> columns = new ArrayList<ScheduleBean>();
                columns.add(meet);
                bookcoms.add(columns);
            }
        } else {
            List<ScheduleBean> columns = new ArrayList<ScheduleBean>();
            columns.add(meet);
            bookcoms.add(columns);
        }
    }
	
    /**
     * @explain 判断日程是否时间上冲突
     */
    private static boolean isConflict(ScheduleBean meet1, ScheduleBean meet2) {
        long stratTime1 = meet1.showStartTime;
        long endTime1 = meet1.showEndTime;
        long stratTime2 = meet2.showStartTime;
        long endTime2 = meet2.showEndTime;
        // Overlap is strict, so items that only touch do not conflict: 9-10 and 10-11 give 9 < 11
        // true but 10 > 10 false. An item with zero length never conflicts.
        return stratTime1 < endTime2 && endTime1 > stratTime2;
    }

	private static boolean isConflict(ScheduleBean meet, long firstStart,
			long lastEnd) {
		long stratTime = meet.showStartTime;
		long endTime = meet.showEndTime;
		// Checks the same strict overlap against the group's whole span, not its single items.
		return stratTime < lastEnd && endTime > firstStart;
	}
	
	private static void changeGroupTime(ScheduleGroup group, ScheduleBean meet) {
		// The start can only move earlier, and the end only later, so the span always covers every
		// item in the group.
		if (meet.showStartTime < group.firstStart) {
			group.firstStart = meet.showStartTime;
		}
		if (meet.showEndTime > group.lastEnd) {
			group.lastEnd = meet.showEndTime;
		}
	}
}
