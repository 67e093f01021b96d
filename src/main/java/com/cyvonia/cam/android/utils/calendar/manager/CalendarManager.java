package com.cyvonia.cam.android.utils.calendar.manager;

import com.cyvonia.cam.android.utils.calendar.LocalDate;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 日历的状态：选中的日子、按月还是按周显示、可选范围。翻页（prev/next）时选中的日子跟着移到新的月或周；
 * 选中日子所在的月份改变时回调 OnMonthChangeListener。
 */
public class CalendarManager {

	public enum State {
		MONTH, WEEK
	}

	/** 月份改变：date 为新月份的标题文字（如 "2024年05月"），selected 为当前选中的日子 */
	public interface OnMonthChangeListener {
		void monthChange(String date, LocalDate selected);
	}

	private LocalDate mSelected;
	private State mState;
	private final LocalDate mMinDate;
	private final LocalDate mMaxDate;
	private CalendarUnit mUnit;
	private OnMonthChangeListener mMonthChangeListener;
	private boolean mIsChangeView = true;

	public CalendarManager(LocalDate selected, State state, LocalDate minDate, LocalDate maxDate) {
		mSelected = selected;
		mState = state;
		mMinDate = minDate;
		mMaxDate = maxDate;
		buildUnit();
	}

	private void buildUnit() {
		if (mState == State.MONTH) {
			mUnit = new Month(mSelected);
		} else {
			mUnit = new Week(mSelected, mSelected.getMonthOfYear());
		}
		mUnit.select(mSelected, mMinDate, mMaxDate);
	}

	/** 换选中的日子；月份变了时通知 */
	private void moveSelection(LocalDate date) {
		LocalDate old = mSelected;
		mSelected = clamp(date);
		buildUnit();
		if (old.getYear() != mSelected.getYear()
				|| old.getMonthOfYear() != mSelected.getMonthOfYear()) {
			if (mMonthChangeListener != null) {
				mMonthChangeListener.monthChange(getHeaderText(), mSelected);
			}
		}
	}

	private LocalDate clamp(LocalDate date) {
		if (date.getLocalTimeMillis() < mMinDate.getLocalTimeMillis()) {
			return mMinDate;
		} else if (date.getLocalTimeMillis() > mMaxDate.getLocalTimeMillis()) {
			return mMaxDate;
		}
		return date;
	}

	private boolean inRange(LocalDate date) {
		return date.getLocalTimeMillis() >= mMinDate.getLocalTimeMillis()
				&& date.getLocalTimeMillis() <= mMaxDate.getLocalTimeMillis();
	}

	/** 以 date 为选中的日子重新开始 */
	public void init(LocalDate date) {
		moveSelection(date);
	}

	public LocalDate getSelectedDay() {
		return mSelected;
	}

	public LocalDate getToday() {
		return LocalDate.now();
	}

	/** 当前显示的月份的 1 日 */
	public LocalDate getCurrentMonthDate() {
		return mSelected.withDayOfMonth(1);
	}

	public String getHeaderText() {
		return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(mSelected.getDate());
	}

	/** 当前显示的单位：按月时为 Month，按周时为 Week */
	public Object getUnits() {
		return mUnit;
	}

	public State getState() {
		return mState;
	}

	/** 按月和按周之间切换（setIsChangeView(false) 后不切换） */
	public void toggleView() {
		if (!mIsChangeView) {
			return;
		}
		mState = mState == State.MONTH ? State.WEEK : State.MONTH;
		buildUnit();
	}

	/** 是否允许在按月和按周之间切换 */
	public void setIsChangeView(boolean isChangeView) {
		mIsChangeView = isChangeView;
	}

	private LocalDate step(int direction) {
		return mState == State.MONTH ? mSelected.plusMonths(direction)
				: mSelected.plusDays(7 * direction);
	}

	private LocalDate unitFrom(LocalDate date) {
		return mState == State.MONTH ? date.withDayOfMonth(1) : date.withDayOfWeek(1);
	}

	private LocalDate unitTo(LocalDate date) {
		return mState == State.MONTH ? date.withDayOfMonth(date.getMaximumValue())
				: date.withDayOfWeek(7);
	}

	public boolean hasPrev() {
		LocalDate prev = step(-1);
		return unitTo(prev).getLocalTimeMillis() >= mMinDate.getLocalTimeMillis();
	}

	public boolean hasNext() {
		LocalDate next = step(1);
		return unitFrom(next).getLocalTimeMillis() <= mMaxDate.getLocalTimeMillis();
	}

	/** 上一月（周），选中的日子跟着前移 */
	public boolean prev() {
		if (!hasPrev()) {
			return false;
		}
		moveSelection(step(-1));
		return true;
	}

	/** 下一月（周），选中的日子跟着后移 */
	public boolean next() {
		if (!hasNext()) {
			return false;
		}
		moveSelection(step(1));
		return true;
	}

	/** 选中某天；不在可选范围或已选中时返回 false */
	public boolean selectDay(LocalDate date) {
		if (date == null || !inRange(date) || date.equals(mSelected)) {
			return false;
		}
		moveSelection(date);
		return true;
	}

	public void setMonthChangeListener(OnMonthChangeListener listener) {
		mMonthChangeListener = listener;
	}
}
