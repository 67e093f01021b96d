/*
 * Binds a list of CompensatesBean service lines to XListView rows in one of two layouts, chosen by
 * servicePrice: a count widget with a price that may be editable, or a count widget or select
 * toggle with no price. Only rows whose bean has isediting set show an open price EditText. Price
 * touch and hint-click listeners set that flag on one bean and clear it on beans with a different
 * code, then redraw so getView focuses the field and forces the keyboard open. currentAmountIndex
 * likewise marks the row whose count field regains focus on each redraw. Price and count edits are
 * written straight into the shared beans, and the sum and selection listeners are then given the
 * whole list.
 */
package com.cyvonia.cam.android.meetingroom.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.application.utils.ApplyUtil;
import com.cyvonia.cam.android.meetingroom.activity.CostServiceActivity;
import com.cyvonia.cam.android.meetingroom.bean.CompensatesBean;
import com.cyvonia.cam.android.meetingroom.util.MRUtil;
import com.cyvonia.cam.android.meetingroom.view.AmountView;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.Helper;
import com.cyvonia.cam.android.phone.util.xlistview.XListView;

import java.util.ArrayList;

public class CostServiceAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<CompensatesBean> records;
	private XListView mListView;
	// 记录有输入焦点的edittext的tag
	private int selectedEditTextPosition = -1;
	/**
	 * Row index read from the AmountView tag on the last count change; -1 until a count changes.
	 */
	private int selectedAmountPosition = -1;
	/**
	 * Row whose count field should hold focus, or -1 for none; set by AmountOntouchListener and
	 * reset by price editing and clearAllFocus.
	 */
	private int currentAmountIndex = -1;

	/**
	 * Clears isediting on every new bean before redrawing, so no row opens in price-edit mode with
	 * the keyboard forced up.
	 */
	public void setList(ArrayList<CompensatesBean> records) {
		this.records = records;
		restoreEditingStatus(this.records);
		notifyDataSetChanged();
	}

	/**
	 * Returns the same list the adapter writes prices, counts and selections into.
	 */
	public ArrayList<CompensatesBean> getRecords() {
		return records;
	}

	private String chinaDollarUnit;
	/**
	 * Read only by the no-price layout, where it picks the count widget over the select toggle.
	 */
	private boolean serviceCount;
	/**
	 * Fixed at construction, so a recycled convertView always carries the holder type that getView
	 * casts it to.
	 */
	private boolean servicePrice;

	public CostServiceAdapter(Context context,
			ArrayList<CompensatesBean> records, XListView mListView,
			boolean serviceCount, boolean servicePrice) {

		this.records = records;
		restoreEditingStatus(this.records);
		this.mContext = context;
		this.mListView = mListView;
		this.serviceCount = serviceCount;
		this.servicePrice = servicePrice;
		chinaDollarUnit = context.getResources().getString(
				R.string.china_dollar);
	}

	/**
	 * A null or empty list yields zero rows.
	 */
	public int getCount() {
		if (records != null && records.size() > 0) {
			return records.size();
		}
		return 0;
	}

	@Override
	public CompensatesBean getItem(int position) {
		// Returns null for a null or empty list; an index out of range on a non-empty list reaches
		// ArrayList.get.
		if (records != null && records.size() > 0) {
			return records.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CompensatesBean item = records.get(position);
		if (servicePrice) {
			Holder holder = null;
			if (convertView == null) {
				convertView = View
						.inflate(mContext, R.layout.item_costservice_record,
								null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			setHolder(item, holder, position, convertView);
		} else {
			NoPriceHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_costservice_noprice, null);
				holder = new NoPriceHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (NoPriceHolder) convertView.getTag();
			}
			setNoPriceHolder(item, holder, position, convertView);
		}
		return convertView;
	}

	private void setHolder(final CompensatesBean item, final Holder holder,
			final int position, View convertView) {
		holder.priceshow.setTag(position);
		holder.pricehint.setTag(position);
		holder.unittv.setTag(position);

		holder.amountView.setTag(position);
		holder.editprice.setTag(position);
		// Keyed tag, so it does not overwrite the holder stored by the plain setTag in getView.
		convertView.setTag(R.id.itemLayout, position);
		holder.amountView.setVisibility(View.VISIBLE);
		holder.amountView.setAmount(item.count);
		holder.amountView
				.setOnAmountChangeListener(new AmountChangeListener(item));
		holder.nametv.setText(item.name);

		// Tapping the row body ends price editing and count focus on every row.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearAllFocus();

			}
		});

		boolean iseditable = item.iseditable;
		double price = item.price;

		// Three states: editable and editing shows the EditText and unit; editable but idle shows
		// the hint and, for a non-zero price, the formatted price; not editable shows only the
		// formatted price.
		if (iseditable) {
			if (item.isediting) {
				holder.editprice.setVisibility(View.VISIBLE);
				holder.unittv.setVisibility(View.VISIBLE);
				holder.pricehint.setVisibility(View.GONE);
				holder.priceshow.setVisibility(View.GONE);

				holder.editprice.setFocusable(true);
				holder.editprice.requestFocus();
				// A zero price opens an empty field, so typing need not first delete a zero;
				// otherwise the cursor goes after the formatted text.
				if (Helper.isZero(price)) {
					holder.editprice.setText("");
					holder.editprice.setSelection(0);
				} else {
					String pricetxt = MRUtil.formatDouble(price);
					holder.editprice.setText(pricetxt);
					holder.editprice.setSelection(pricetxt.length());
				}
				// The hosting activity is handed the field that now holds focus.
				if (mContext instanceof CostServiceActivity) {
					((CostServiceActivity) mContext).currentEdt = holder.editprice;
				}

				InputMethodManager imm = (InputMethodManager) holder.editprice
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(holder.editprice,
						InputMethodManager.SHOW_FORCED);
			} else {
				holder.editprice.setVisibility(View.GONE);
				holder.unittv.setVisibility(View.GONE);
				if (Helper.isZero(price)) {
					holder.priceshow.setVisibility(View.GONE);
				} else {
					holder.priceshow.setVisibility(View.VISIBLE);
				}
				holder.pricehint.setVisibility(View.VISIBLE);
				holder.pricehint
						.setOnClickListener(new EditHintOnClickListener(item, holder.editprice));
				holder.priceshow.setText(chinaDollarUnit + " "
						+ ApplyUtil.Money_Format.format(price));
				holder.editprice.clearFocus();
			}

			// Attached on every bind while the price is editable, whether or not the row is
			// editing.
			holder.editprice.addTextChangedListener(new MTextWatcher(
					holder.editprice));
			holder.editprice.setOnTouchListener(new EditOntouchListener(item));

		} else {
			holder.priceshow.setVisibility(View.VISIBLE);
			holder.priceshow.setText(chinaDollarUnit + " "
					+ ApplyUtil.Money_Format.format(price));
			holder.editprice.setVisibility(View.GONE);
			holder.pricehint.setVisibility(View.GONE);
			holder.unittv.setVisibility(View.GONE);
		}
		holder.amountView
				.setEtAmountTouchListener(new AmountOntouchListener(
						position));
		// Only the row whose count field was last touched gets focus; each other row is told to
		// drop it.
		if (position == currentAmountIndex) {
			// Ends any price edit without a redraw, so currentAmountIndex keeps this row and the
			// next bind of this row still restores focus.
			restoreEditingStatus(records);
			holder.amountView.setFocus(true);
			if (mContext instanceof CostServiceActivity) {
				((CostServiceActivity) mContext).currentEdt = holder.amountView.etAmount;
			}
		} else {
			holder.amountView.setFocus(false);
		}

	}

	private void setNoPriceHolder(final CompensatesBean item,
			final NoPriceHolder holder, final int position, View convertView) {
		convertView.setTag(R.id.itemLayout, position);
		holder.nametv.setText(item.name);
		// With serviceCount the row edits a quantity; without it the row toggles isSelect through
		// selImg.
		if (this.serviceCount) {
			holder.selImg.setVisibility(View.GONE);
			holder.amountView.setVisibility(View.VISIBLE);
			holder.amountView.setTag(position);
			holder.amountView.setAmount(item.count);
			holder.amountView
					.setOnAmountChangeListener(new AmountChangeListener(item));
		} else {
			holder.selImg.setVisibility(View.VISIBLE);
			holder.amountView.setVisibility(View.GONE);
			if (item.isSelect) {
				holder.selImg.setBackgroundResource(R.drawable.item_selected);
			} else {
				holder.selImg.setBackgroundResource(R.drawable.item_unselect);
			}
			holder.itemLay.setOnClickListener(new SelOnClickListener(item));
		}
	}

	private class NoPriceHolder {
		public RelativeLayout itemLay;
		public AmountView amountView;
		public TextView nametv;
		public ImageView selImg;

		public NoPriceHolder(View convertView) {
			amountView = (AmountView) convertView.findViewById(R.id.count_av);
			nametv = (TextView) convertView.findViewById(R.id.tv_content);
			selImg = (ImageView) convertView
					.findViewById(R.id.costservice_sel);
			itemLay = (RelativeLayout) convertView
					.findViewById(R.id.itemLayout);
		}

	}

	/**
	 * Flips the bean's isSelect, redraws so the icon follows, and reports the whole list.
	 */
	private class SelOnClickListener implements View.OnClickListener {
		private CompensatesBean item;

		public SelOnClickListener(CompensatesBean item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (item.isSelect) {
				item.isSelect = false;
			} else {
				item.isSelect = true;
			}
			notifyDataSetChanged();
			if (selChangeListner != null) {
				selChangeListner.onSelChange(records);
			}
		}

	}

	/**
	 * Compares by code, so beans sharing item's code keep their isediting flag; the caller sets
	 * item's own flag first. The redraw then opens the editor on that row.
	 */
	private void clearOtherFocus(final CompensatesBean item) {
		if (records != null && records.size() > 0) {
			int size = records.size();
			for (int i = 0; i < size; i++) {
				CompensatesBean cItem = records.get(i);
				if (!cItem.code.equals(item.code)) {
					cItem.isediting = false;
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Resetting currentAmountIndex as well keeps the next redraw from focusing any count field.
	 */
	public void clearAllFocus() {
		if (records != null && records.size() > 0) {
			int size = records.size();
			for (int i = 0; i < size; i++) {
				records.get(i).isediting = false;
			}
		}
		currentAmountIndex = -1;
		notifyDataSetChanged();
	}

	/**
	 * Changes only the flags; it neither redraws nor touches currentAmountIndex.
	 */
	private void restoreEditingStatus(ArrayList<CompensatesBean> arrayList) {
		if (arrayList != null && arrayList.size() > 0) {
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				arrayList.get(i).isediting = false;
			}
		}
	}

	private class Holder {
		public TextView priceshow;
		public TextView pricehint;
		public TextView unittv;
		public AmountView amountView;
		public EditText editprice;
		public TextView nametv;

		public Holder(View convertView) {
			amountView = (AmountView) convertView.findViewById(R.id.count_av);
			priceshow = (TextView) convertView
					.findViewById(R.id.tv_price_show);
			pricehint = (TextView) convertView
					.findViewById(R.id.tv_price_hint);
			unittv = (TextView) convertView.findViewById(R.id.tv_price_unit);
			nametv = (TextView) convertView.findViewById(R.id.tv_content);
			editprice = (EditText) convertView.findViewById(R.id.et_price);
		}
	}

	private class EditOntouchListener implements View.OnTouchListener {
		private CompensatesBean compensatesBean;

		public EditOntouchListener(CompensatesBean compensatesBean) {
			this.compensatesBean = compensatesBean;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Acts on the finger lifting, so the touch has already reached the EditText.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				currentAmountIndex = -1;
				EditText et = (EditText) view;
				// The position comes from the tag set in setHolder, which keeps it current when
				// the view is recycled.
				int position = (Integer) et.getTag();

				selectedEditTextPosition = position;
				compensatesBean.isediting = true;
				clearOtherFocus(compensatesBean);
			}
			// Returning false lets the EditText still handle the touch itself.
			return false;
		}
	}

	/**
	 * Only records the touched row; focus is applied by setHolder on the next bind of that row.
	 */
	private class AmountOntouchListener implements View.OnTouchListener {
		private int index;

		public AmountOntouchListener(int index) {
			this.index = index;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				currentAmountIndex = index;
			}
			return false;
		}
	}

	private class EditHintOnClickListener implements View.OnClickListener {

		private CompensatesBean compensatesBean;
		private EditText editText;

		public EditHintOnClickListener(CompensatesBean compensatesBean, EditText editText) {
			this.compensatesBean = compensatesBean;
			this.editText = editText;
		}

		@Override
		public void onClick(View v) {
			// Same effect as touching the price field: count focus is dropped and this row becomes
			// the one editing.
			currentAmountIndex = -1;
			selectedEditTextPosition = (Integer) editText.getTag();
			compensatesBean.isediting = true;
			clearOtherFocus(compensatesBean);
		}
	}

	/**
	 * Limits price input to at most seven integer digits and two decimals, then stores it in a
	 * bean and reports the new sum. Each setText here runs this watcher again on the new text.
	 */
	private class MTextWatcher implements TextWatcher {
		private EditText et;

		public MTextWatcher(EditText et) {
			this.et = et;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(final CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// More than two digits after the dot are cut, e.g. "12.345": dot at 2, 6-1-2=3 > 2, so
			// it becomes "12.34".
			if (str.contains(".")) {
				if ((str.length() - 1 - str.indexOf(".")) > 2) {
					str = str.substring(0,
							str.indexOf(".") + 2 + 1);
					et.setText(str);
					et.setSelection(str.length());
				}
			}
			// E.g. "12345678" becomes "1234567"; "12345678.5" keeps ".5" after "1234567", giving
			// "1234567.5".
			if (!str.contains(".")) {
				if (str.length() > 7) {
					str = str.substring(0, 7);
					et.setText(str);
					et.setSelection(str.length());
				}
			} else {
				if (str.substring(0, str.indexOf(".")).length() > 7) {
					String str1 = str.substring(str.lastIndexOf("."));
					String str2 = str.substring(0, str.lastIndexOf("."))
							.substring(0, 7);
					str = str2 + str1;
					et.setText(str);
					et.setSelection(str.length());
				}
			}
			// A lone "." becomes "0." with the cursor after the dot; the return leaves storage to
			// the run triggered by setText.
			if ((str.trim().substring(0)).equals(".")) {
				str = "0" + str;
				et.setText(str);
				et.setSelection(2);
				return;
			}
			// A leading zero not followed by a dot is cut back to "0", e.g. "05" becomes "0".
			if (str.startsWith("0")
					&& str.trim().length() > 1
					&& !(str.substring(1, 2)).equals(".")) {
				str = str.substring(0, 1);
				et.setText(str);
				et.setSelection(1);
				return;
			}
			// Writes into the row recorded when editing started, not into a row looked up from et.
			if (selectedEditTextPosition != -1) {
				CompensatesBean item = getItem(selectedEditTextPosition);
				// Commas are removed before parsing; empty text stores a price of zero.
				String price = str.toString().replaceAll(",", "");
				if (StringUtil.isEmpty(price)) {
					item.price = 0;
				} else {
					item.price = Double.valueOf(price);
				}

			}
			// The sum is recomputed over all records on every keystroke.
			if (sumChangeListner != null) {
				sumChangeListner.onSumChange(MRUtil.sumAllCost(records),
						records);
			}
		}
	}

	/**
	 * Reads the row from the AmountView tag, stores the new count and notifies both listeners.
	 */
	private class AmountChangeListener implements AmountView.OnAmountChangeListener {

		public AmountChangeListener(CompensatesBean item) {
		}

		@Override
		public void onAmountChange(AmountView view, int amount) {
			selectedAmountPosition = (Integer) view.getTag();
			if (selectedAmountPosition != -1) {
				CompensatesBean item = getItem(selectedAmountPosition);
				item.count = amount;
			}
			if (sumChangeListner != null) {
				sumChangeListner.onSumChange(MRUtil.sumAllCost(records),
						records);
			}
			if (selChangeListner != null) {
				selChangeListner.onSelChange(records);
			}
		}
	}

	/**
	 * Assigned by the caller; each stays null, and its notification is skipped, until then.
	 */
	public CostServiceActivity.SumChangeListner sumChangeListner;
	public CostServiceActivity.SelChangeListner selChangeListner;
}
