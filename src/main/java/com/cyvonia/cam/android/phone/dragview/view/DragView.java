/*
 * Shows the user's frequently used functions as a paged grid of 4 columns by 2 rows inside a
 * ScrollLayout, with page dots underneath and an edit mode for removing entries. The list comes
 * from a saved JSON config read through PropertiesUtil. When no config is saved,
 * GetCommonFunctionTask is started, and queryHandler rebuilds the list from its reply. Two lists
 * are kept in step: mList holds only the real functions, while functionList adds a type-999 add
 * tile and type -1 blanks that pad it to a multiple of 8. Adding, deleting and loading rebuild
 * both lists and end in setViewPager, which recreates the adapter and the dots. Static methods
 * copy red-dot visibility from RedDotUtil onto the badge views.
 */
package com.cyvonia.cam.android.phone.dragview.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.CAMActivity;
import com.cyvonia.cam.android.phone.activity.CheckedActivity;
import com.cyvonia.cam.android.phone.asynctask.AsyncTask;
import com.cyvonia.cam.android.phone.bean.FunctionBean;
import com.cyvonia.cam.android.phone.dragview.adapter.ScrollAdapter;
import com.cyvonia.cam.android.phone.dragview.wight.ScrollLayout;
import com.cyvonia.cam.android.phone.remind.BadgeView;
import com.cyvonia.cam.android.phone.task.GetCommonFunctionTask;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.RedDotUtil;
import com.cyvonia.cam.android.phone.util.RequestURL;
import com.cyvonia.cam.android.phone.view.Dots;
import com.cyvonia.cam.android.utils.other.PropertiesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快捷功能布局view
 */
public class DragView extends RelativeLayout implements ScrollLayout.OnAddOrDeletePage, ScrollLayout.OnPageChangedListener, ScrollLayout.OnEditModeListener {

    private Context mContext;
    private CAMApp app;
    private LayoutInflater inflater;
    private RelativeLayout body;
    private RelativeLayout title_lay;
    private ScrollLayout mContainer;
    private LinearLayout indexLay;
    private TextView exitEdit;
    /**
     * Zero-based page whose dot is enabled. setCurDot updates it, and the add and delete paths set
     * it to the page of the last entry.
     */
    private int currentIndex;
    private RequestURL res;
    private LayoutProportion proportion;
    /**
     * Static, so every instance shares these and the static badge methods below can reach them
     * without an instance.
     */
    private static BadgeView badgeView_leave, badgeView_overtime, badgeView_business, badgeView_my_attend, badgeView_verify_attend, badgeView_attend_audit;
    private int height;

    private ScrollAdapter mItemsAdapter;
    /**
     * Also holds the add tile and the padding blanks, so after fillList its size is a multiple of
     * pageItemCount.
     */
    private ArrayList<FunctionBean> functionList; // 功能列表
    /**
     * Only real functions, with no add tile and no blanks. Its size feeds setFunctionSize and
     * picks the container height.
     */
    private ArrayList<FunctionBean> mList;// 保存新增和删除装换的数据
    /**
     * Matches the 4 × 2 grid set in setViewPager. fillList, setDot and the page-index arithmetic
     * all divide by it.
     */
    private int pageItemCount = 8; // 每页显示的个数
    private ScrollView parentScrollView;

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The lists must be created before initView, because initView calls initFuntionList, which
     * clears and fills them.
     */
    private void init(Context context) {
        mContext = context;
        app = CAMApp.getInstance();
        proportion = app.getProportion();
        res = app.getRequestUrl();
        // Example: functionH 200 and timeLay_h 40 give 200 + 52 + the pixel value of 10 dp.
        height = proportion.functionH + (int) (proportion.timeLay_h * 1.3) + DensityUtil.dip2px(mContext, 10);
        functionList = new ArrayList<>();
        mList = new ArrayList<>();
        this.initView();
        setBackgroundResource(R.color.white);
    }


    /**
     * A null argument is stored but not passed on to the ScrollLayout.
     */
    public void setParentScrollView(ScrollView parentScrollView) {
        this.parentScrollView = parentScrollView;
        if (this.parentScrollView != null) {
            mContainer.setParentScrollView(this.parentScrollView);
        }
    }

    public void initView() {
        inflater = LayoutInflater.from(mContext);
        // Inflated with attachToRoot true, so the returned root is this view itself, which is a
        // RelativeLayout.
        body = (RelativeLayout) inflater.inflate(R.layout.view_pager, this, true);

        title_lay = (RelativeLayout) body.findViewById(R.id.commoncard_title_lay);
        mContainer = (ScrollLayout) body.findViewById(R.id.view_pager);
        indexLay = (LinearLayout) body.findViewById(R.id.page_index);
        exitEdit = (TextView) body.findViewById(R.id.commoncard_edit);

        // Splits functionH into 15% for the dot row and 85% for the pager. Example: functionH 200
        // gives 30 and 170. setViewPager later replaces the pager height with 70 or 140 dp.
        indexLay.getLayoutParams().height = (int) (proportion.functionH - (proportion.functionH * 0.85));
        mContainer.getLayoutParams().height = (int) (proportion.functionH * 0.85);

        title_lay.getLayoutParams().height = (int) (proportion.timeLay_h * 1.3);

        // Has to run after the views above are found, since it clears indexLay and builds the
        // pager.
        initFuntionList();

        exitEdit.setOnClickListener(new ExitEditModelClick());
    }

    /**
     * Created without a Looper argument, so it is bound to the thread that builds the view. The
     * message content is not read; the lists are rebuilt from app.getUsedFunctions().
     */
    Handler queryHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Clears first, because initFuntionList may already have shown a list that holds only
            // the add tile.
            functionList.clear();
            mList.clear();
            indexLay.removeAllViews();
            // 获取常用功能后按应用中保存的列表刷新
            if (app.getUsedFunctions() != null) {
                functionList.addAll(app.getUsedFunctions());
                mList.addAll(app.getUsedFunctions());
            }
            // Same add tile as getAddbean. It goes after the real functions and before the
            // padding.
            FunctionBean fb = new FunctionBean();
            fb.setType(999);
            fb.setName(getResources().getString(R.string.add));
            fb.setIconID(R.drawable.function_add);
            functionList.add(fb);

            fillList();

            setViewPager(false);
            CAMActivity.changeShowRedDot(0);
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化常用功能列表
     */
    public void initFuntionList() {

        // Runs on every call, so calling this again reloads from scratch instead of appending.
        functionList.clear();
        mList.clear();
        indexLay.removeAllViews();


        // The saved config is looked up by tenant, user id and version code. Below it is parsed as
        // a JSON array of objects with id and type fields.
        String config = PropertiesUtil.getPropertiesConfig(
                mContext, app.getTenant(), app.getSelfId(), "" + app.getVersionCode());

        boolean isHasApply = false;//判断是否拥有审批申请的功能
        ArrayList<FunctionBean> cloudFuntions = app.getFunctionUtil()
                .getEipAllFucntion();
        // Sets isHasApply if any cloud function has one of the four approval ids. Saved entries of
        // type 73 are then dropped below.
        if (cloudFuntions != null && cloudFuntions.size() > 0) {
            for (int i = 0; i < cloudFuntions.size(); i++) {
                String functionid = cloudFuntions.get(i).functionid;
                if (functionid.equals("approved")
                        || functionid.equals("myapply")
                        || functionid.equals("JQUnCustomform_approved")
                        || functionid.equals("JQUnCustomform_myapply")) {
                    isHasApply = true;
                    break;
                }
            }
        }

        if (config != null && !config.equals("")) {
            ArrayList<FunctionBean> lastUserList = new ArrayList<FunctionBean>();
            // Any exception, such as a non-numeric id in a type-0 entry or an element that is not
            // an object, ends the loop early. Entries read before it are kept and saved.
            try {
                JSONArray array = new JSONArray(config);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jo = array.optJSONObject(i);
                    String id = jo.optString("id");
                    int type = jo.optInt("type");
                    // For type 0, id holds a numeric function type. Any other type is looked up as
                    // a form by its id string.
                    if (type == 0) {
                        // 按功能类型查找
                        FunctionBean fb = app.getFunctionUtil().getUsedFunction(
                                Integer.parseInt(id), true);
                        if (fb != null) {
                            // When an approval function exists, type-73 entries are skipped, so
                            // they are neither shown nor saved in the app's list.
                            if (isHasApply && fb.getType() == 73) {
                                continue;
                            }
                            lastUserList.add(fb);
                        }
                    } else {
                        FunctionBean fb = app.getFormUtil().getUsedFunction(id, true);
                        if (fb != null) {
                            if (isHasApply && fb.getType() == 73) {
                                continue;
                            }
                            lastUserList.add(fb);
                        }
                    }

                }
            } catch (Exception e) {

            }
            // Replaces the app's used list with the filtered one, then mirrors it into mList and
            // functionList.
            app.setUsedFunctions(lastUserList);
            mList.addAll(lastUserList);
            functionList.addAll(lastUserList);
            FunctionBean fb = getAddbean();
            functionList.add(fb);
            fillList();
            setViewPager(false);
            CAMActivity.changeShowRedDot(0);

        } else {
            // No saved config: only the add tile is shown for now. GetCommonFunctionTask is then
            // started, and its reply rebuilds the lists in queryHandler.
            FunctionBean fb = getAddbean();
            functionList.add(fb);
            fillList();
            setViewPager(false);
            CAMActivity.changeShowRedDot(0);

            // Posted with a 10 ms delay on a new Handler for the current thread's looper.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    new GetCommonFunctionTask(mContext, queryHandler, null)
                            .exe();
                }
            }, 10);
        }
    }

    /**
     * 设置view pager
     *
     * @param edit
     */
    public void setViewPager(boolean edit) {

        // A new adapter over the shared functionList and mList is built on every call. This view
        // is then registered again for all three container callbacks.
        if (edit) {
            mItemsAdapter = new ScrollAdapter(mContext, functionList, mList,
                    true);
        } else {
            mItemsAdapter = new ScrollAdapter(mContext, functionList, mList,
                    false);
        }
        mContainer.setOnAddPage(this);
        mContainer.setOnPageChangedListener(this);
        mContainer.setOnEditModeListener(this);
        mContainer.setSaAdapter(mItemsAdapter);
        // Gets the real function count, with the add tile and blanks left out.
        mContainer.setFunctionSize(mList.size());
        mContainer.setColCount(4);
        mContainer.setRowCount(2);
        mContainer.refreView();
        // Delete marks are switched on only for edit; this method never switches them off.
        if (edit) {
            mContainer.showDel(true);
        }

        setDot();
        // More than 3 real functions plus the add tile need a second row of 4, so the height is
        // 140 dp. Example: 3 functions plus the add tile fill one 70 dp row, while 4 plus the add
        // tile spill into row two.
        if (mList.size() > 3) {
            mContainer.getLayoutParams().height = DensityUtil.dip2px(mContext, 140);
        } else {
            mContainer.getLayoutParams().height = DensityUtil.dip2px(mContext, 70);
        }
    }

    /**
     * 改变分页指示点
     */
    private void setDot() {

        // functionList is padded, so its size is a multiple of 8. Example: 16 entries give ceil(16
        // / 8) = 2 pages and two dots.
        int size = functionList.size();
        double tempStr = (Double.parseDouble(size + "")
                / Double.parseDouble(pageItemCount + ""));
        int pageSize = (int) Math.ceil(tempStr);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        indexLay.removeAllViews();
        // A single page gets no dots and hides the row.
        if (pageSize > 1) {
            for (int i = 0; i < pageSize; i++) {
                Dots dots = new Dots(mContext, app);
                // Only the dot at currentIndex starts enabled. Each dot's tag holds its page
                // index.
                if (i == currentIndex) {
                    dots.setEnabled(true);
                } else {
                    dots.setEnabled(false);
                }
                layoutParams.gravity = Gravity.CENTER;
                dots.setLayoutParams(layoutParams);
                dots.setPadding(0, 0, 15, 0);
                dots.setTag(i);
                indexLay.addView(dots);
                setCurDot(currentIndex);
            }
            indexLay.setVisibility(View.VISIBLE);
        } else {
            indexLay.setVisibility(View.GONE);
        }
    }

    /**
     * 设置当前的小圆点
     *
     * @param selectItem
     */
    private void setCurDot(int selectItem) {

        // A negative index, or the page that is already current, does nothing. Otherwise both
        // indexes must be children of indexLay, so this relies on setDot having built more than
        // one dot.
        if ((selectItem < 0) || currentIndex == selectItem) {
            return;
        }
        View dotView = indexLay.getChildAt(selectItem);

        dotView.setEnabled(true);
        indexLay.getChildAt(currentIndex).setEnabled(false);
        currentIndex = selectItem;
    }

    /**
     * Builds the type-999 add tile that sits right after the last real function.
     */
    public FunctionBean getAddbean() {
        FunctionBean fb = new FunctionBean();
        fb.setType(999);
        fb.setName(getResources().getString(R.string.add));
        fb.setIconID(R.drawable.function_add);
        return fb;
    }

    /**
     * 依次填充空数据，
     */
    public void fillList() {
        // Pads with type -1 blanks up to the next multiple of pageItemCount. Example: 5 functions
        // plus the add tile make 6 entries, 6 % 8 = 6, so 2 blanks bring it to 8. A full page,
        // with remainder 0, gets no blanks.
        int l = functionList.size()
                % pageItemCount;
        if (l > 0) {
            for (int i = 0; i < pageItemCount - l; i++) {
                FunctionBean bean = new FunctionBean();
                bean.setType(-1);
                functionList.add(bean);
            }
        }
    }

    /**
     * 添加功能后刷新列表
     */
    public void addFunction(ArrayList<FunctionBean> list) {
        // Rebuilt from mList and the new entries before the add tile is appended, so the app's
        // list below receives only real functions.
        functionList.clear();
        functionList.addAll(mList);
        functionList.addAll(list);
        // The app's list is refilled in place when it exists; otherwise it is replaced by a new
        // list with the same content.
        if (app.getUsedFunctions() != null) {
            app.getUsedFunctions().clear();
            app.getUsedFunctions().addAll(functionList);
        } else {
            ArrayList<FunctionBean> list1 = new ArrayList<>();
            list1.addAll(mList);
            list1.addAll(list);
            app.setUsedFunctions(list1);
        }
        FunctionBean fb = getAddbean();
        functionList.add(fb);
        // mList is extended only after functionList was rebuilt from its old content, so the new
        // entries are not added twice.
        mList.addAll(list);
        fillList();
        indexLay.removeAllViews();
        // Gives the page of the last padded entry. Example: 16 entries give ceil(15 / 8) - 1 = 1,
        // so setDot enables the second dot.
        double tempStr = (Double.parseDouble((functionList.size() - 1) + "")
                / Double.parseDouble(pageItemCount + "") );
        currentIndex = (int) Math.ceil(tempStr) - 1;
        setViewPager(false);
        mContainer.snapToScreen();
        // Sets the height again from the app's list, which at this point holds the same functions
        // as mList.
        if (app.getUsedFunctions() != null) {
            if (app.getUsedFunctions().size() > 3) {
                mContainer.getLayoutParams().height = DensityUtil.dip2px(mContext, 140);
            } else {
                mContainer.getLayoutParams().height = DensityUtil.dip2px(mContext, 70);
            }
        } else {
            mContainer.getLayoutParams().height = DensityUtil.dip2px(mContext, 70);
        }
        CAMActivity.changeShowRedDot(0);
    }

    /**
     * For each delList item, removes the first mList entry that matches it: by functionid for type
     * 1000, and by type otherwise. With none true, only mList changes and the view and the app's
     * list stay as they were.
     */
    public void delFunction(ArrayList<FunctionBean> delList, boolean none) {
        for (int t = 0; t < delList.size(); t++) {
            FunctionBean function = delList.get(t);
            for (int i = 0; i < mList.size(); i++) {
                FunctionBean fb = mList.get(i);
                if (function.getType() == 1000) {
                    if (function.functionid.equals(fb.functionid)) {
                        // Breaking right after the removal stops the loop from walking the shifted
                        // list, and limits each delList item to one removal.
                        mList.remove(fb);
                        break;
                    }
                } else {
                    if (function.getType() == fb.getType()) {
                        mList.remove(fb);
                        break;
                    }
                }

            }
        }
        if (!none) {
            functionList.clear();
            functionList.addAll(mList);
            // Requires app.getUsedFunctions() to be non-null here.
            app.getUsedFunctions().clear();
            app.getUsedFunctions().addAll(functionList);
            FunctionBean fb = getAddbean();
            functionList.add(fb);
            fillList();
            indexLay.removeAllViews();
            double tempStr = (Double.parseDouble((functionList.size() - 1) + "")
                    / Double.parseDouble(pageItemCount + "") );
            currentIndex = (int) Math.ceil(tempStr) - 1;
            setViewPager(false);
            mContainer.snapToScreen();
            CAMActivity.changeShowRedDot(0);
        }
    }

    /**
     * Requires setViewPager to have created mItemsAdapter first.
     */
    public void update() {
        mItemsAdapter.getOnDataChangeListener().ondataChange();
    }


    /**
     * Refreshes one badge chosen by p: 0 my attendance, 1 verify attendance, 2 attendance
     * approval, 3 leave, 4 overtime, 5 business. For 1, the audit check is used if auditing is
     * open, else the check state if checking is open, else the badge is left as it is. Any other
     * value does nothing.
     */
    public static void changeShowRedDot(int p) {
        switch (p) {
            case 0:
                RedDotUtil.setBadgeStatus(badgeView_my_attend, RedDotUtil.isMyAttendBadgeViewVisible());
                break;
            case 1:
                if (badgeView_verify_attend != null) {
                    if (CAMApp.isAttendAuditOpen) {
                        RedDotUtil.setBadgeStatus(badgeView_verify_attend, RedDotUtil.isAttendAuditBadgeViewVisible());
                    } else if (CAMApp.isAttendCheckOpen) {
                        RedDotUtil.setBadgeStatus(badgeView_verify_attend, RedDotUtil.isAttendCheckBadgeViewVisible());
                    }
                }
                break;
            case 2:
                if (badgeView_attend_audit != null) {
                    RedDotUtil.setBadgeStatus(badgeView_attend_audit, RedDotUtil.isAttendApprovalBadgeViewVisible());
                }
                break;
            case 3:
                RedDotUtil.setBadgeStatus(badgeView_leave, RedDotUtil.isLeaveBadgeViewVisible());
                break;
            case 4:
                RedDotUtil.setBadgeStatus(badgeView_overtime, RedDotUtil.isOvertimeBadgeViewVisible());
                break;
            case 5:
                RedDotUtil.setBadgeStatus(badgeView_business, RedDotUtil.isBusinessBadgeViewVisible());
                break;
        }
    }

    /**
     * 刷新各考勤入口的小红点
     */
    public static void changeshowTabsRedDot() {
        // Runs the same updates as changeShowRedDot cases 0 to 5, in order.
        RedDotUtil.setBadgeStatus(badgeView_my_attend, RedDotUtil.isMyAttendBadgeViewVisible());
        if (badgeView_verify_attend != null) {
            if (CAMApp.isAttendAuditOpen) {
                RedDotUtil.setBadgeStatus(badgeView_verify_attend, RedDotUtil.isAttendAuditBadgeViewVisible());
            } else if (CAMApp.isAttendCheckOpen) {
                RedDotUtil.setBadgeStatus(badgeView_verify_attend, RedDotUtil.isAttendCheckBadgeViewVisible());
            }
        }
        if (badgeView_attend_audit != null) {
            RedDotUtil.setBadgeStatus(badgeView_attend_audit, RedDotUtil.isAttendApprovalBadgeViewVisible());
        }
        RedDotUtil.setBadgeStatus(badgeView_leave, RedDotUtil.isLeaveBadgeViewVisible());
        RedDotUtil.setBadgeStatus(badgeView_overtime, RedDotUtil.isOvertimeBadgeViewVisible());
        RedDotUtil.setBadgeStatus(badgeView_business, RedDotUtil.isBusinessBadgeViewVisible());
    }


    @Override
    public void onEdit(boolean isEdit) {
        // Ignored until an adapter exists. It calls EditBaffler(true) and, in a CheckedActivity,
        // setEditModel(true) whatever isEdit is. The exit button is shown only when entering edit
        // mode.
        if (mItemsAdapter != null) {
            mItemsAdapter.setEdit(isEdit);
            CAMActivity.EditBaffler(true);
            if (isEdit) {
                exitEdit.setVisibility(View.VISIBLE);
            }
            if (mContext instanceof CheckedActivity) {
                setEditModel(true);
            }
        }
    }


    /**
     * 隐藏快捷功能层
     */
    public void hideBaffler() {
        // Puts the adapter and container back to non-edit state with mode 0. Unlike the exit
        // button, it does not upload the list.
        if (mItemsAdapter != null) {
            mItemsAdapter.setEdit(false);
            mContainer.setdefault(true);
            mContainer.setMode(0);
            mContainer.setEditting(false);
            exitEdit.setVisibility(View.GONE);
        }
    }


    /**
     * Removes from the app's used list the first entry with fb's type, also requiring the same
     * functionid when the type is 1000. onPostExecute then refreshes red dot 0.
     */
    class delUserFuncs extends AsyncTask<String, Integer, String> {

        FunctionBean fb;

        public delUserFuncs(FunctionBean temp) {
            fb = temp;
        }

        @Override
        protected void onPostExecute(String result) {
            CAMActivity.changeShowRedDot(0);
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... arg0) {
            ArrayList<FunctionBean> list1 = app.getUsedFunctions();
            for (int j = 0; j < list1.size(); j++) {
                FunctionBean fb1 = list1.get(j);
                // Example: all forms share type 1000, so for them only functionid tells the
                // entries apart.
                if (fb1.getType() == fb.getType()
                        && (fb.getType() != 1000 || fb.functionid.equals(fb1.functionid))) {
                    list1.remove(j);
                    break;
                }
            }
            return null;
        }
    }

    private class ExitEditModelClick implements OnClickListener {

        @Override
        public void onClick(View v) {
            // setEditModel(false) uploads the adapter's current list before the baffler and
            // container are reset.
            mItemsAdapter.setEdit(false);
            setEditModel(false);
            CAMActivity.EditBaffler(false);
            hideBaffler();
            exitEdit.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPage2Other(int oldSelect, int newSelect) {
        // Keeps the dots in step with the container's page.
        setCurDot(newSelect);
    }


    @Override
    public void onAddOrDeletePage(int pageSize, boolean isAdd) {
        Log.e("test", "page-->" + pageSize + "  isAdd-->" + isAdd);
    }

    @Override
    public void delFucntion(int idx) {
        FunctionBean fb1 = null;
        ArrayList<FunctionBean> temp = new ArrayList<FunctionBean>();
        for (int i = 0; i < functionList.size(); i++) {
            FunctionBean fb = functionList.get(i);
            if ((fb.getType() != -1) && (fb.getType() != 999)) {
                if (i != idx) {
                    temp.add(fb);
                } else {
                    fb1 = fb;
                }

            }
            // Long press is cleared on every entry, blanks and the add tile included.
            fb.setLongPress(false);
        }

        // Looks up the catalogue entry (by functionid for forms) and marks it unselected and
        // unused before the background removal.
        if (fb1 != null) {
            FunctionBean fb = null;
            if (fb1.getType() != 1000) {
                fb = app.getFunctionUtil().getUsedFunction(fb1.getType(), true);
            } else {
                fb = app.getFormUtil().getUsedFunction(fb1.functionid, true);
            }

            if (fb != null) {
                fb.setSeletct(false);
                fb.setUsed(false);
                // Removes the entry of the same type (type 1000: same functionid) from the used list.
                new delUserFuncs(fb1).execute("");
            }
        }

        // Page of the last remaining function. Example: 10 left give ceil(9 / 8) - 1 = 1.
        double tempStr = (Double.parseDouble((temp.size() - 1) + "")
                / Double.parseDouble(pageItemCount + "") );
        currentIndex = (int) Math.ceil(tempStr) - 1;
        // Both lists are rebuilt from temp, so the removed entry leaves both.
        functionList.clear();
        mList.clear();
        mList.addAll(temp);
        functionList.addAll(temp);
        FunctionBean fb = getAddbean();
        functionList.add(fb);
        fillList();
        indexLay.removeAllViews();
        // Stays in edit mode, so the delete marks remain after each removal.
        setViewPager(true);
    }

    @Override
    public int getSize() {
        int t = 0;
        for (int i = 0; i < functionList.size(); i++) {
            FunctionBean fb = functionList.get(i);
            if ((fb.getType() != -1) && (fb.getType() != 999)) {
                t++;
            }
        }
        return t;
    }

    /**
     * 当编辑模式切换时，通知已有的快捷卡和新加的快捷卡进入和取消编辑模式
     *
     * @param isEditModel
     */
    public void setEditModel(boolean isEditModel) {
        // Leaving edit mode uploads the adapter's current list through postUpdateTask, even when
        // the context is not a CheckedActivity.
        if (!isEditModel) {
            // 上传当前的功能列表
            ArrayList<FunctionBean> currentFuncList = mItemsAdapter.getCurrentFuncList();
            app.getFunctionUtil().postUpdateTask(currentFuncList);
        }
        // Only a CheckedActivity hosts the cards toggled below.
        if (!(mContext instanceof CheckedActivity)) {
            return;
        }
        // Each card that exists gets edit mode, enabled and clickable all set from the same flag,
        // so cards are clickable only while editing.
        if (((CheckedActivity) mContext).getCheckCardView() != null) {
            ((CheckedActivity) mContext).getCheckCardView().setEtditModel(isEditModel);
            ((CheckedActivity) mContext).getCheckCardView().setEnabled(isEditModel);
            ((CheckedActivity) mContext).getCheckCardView().setClickable(isEditModel);
        }
        if (((CheckedActivity) mContext).getAttendanceRankCardView() != null) {
            ((CheckedActivity) mContext).getAttendanceRankCardView().setEtditModel(isEditModel);
            ((CheckedActivity) mContext).getAttendanceRankCardView().setEnabled(isEditModel);
            ((CheckedActivity) mContext).getAttendanceRankCardView().setClickable(isEditModel);
        }
        if (((CheckedActivity) mContext).getAttendanceStatisticsCardView() != null) {
            ((CheckedActivity) mContext).getAttendanceStatisticsCardView().setEtditModel(isEditModel);
            ((CheckedActivity) mContext).getAttendanceStatisticsCardView().setEnabled(isEditModel);
            ((CheckedActivity) mContext).getAttendanceStatisticsCardView().setClickable(isEditModel);
        }
        if (((CheckedActivity) mContext).getNoticeCardView() != null) {
            ((CheckedActivity) mContext).getNoticeCardView().setEtditModel(isEditModel);
            ((CheckedActivity) mContext).getNoticeCardView().setEnabled(isEditModel);
            ((CheckedActivity) mContext).getNoticeCardView().setClickable(isEditModel);
        }
        if (((CheckedActivity) mContext).getMeetingCardView() != null) {
            ((CheckedActivity) mContext).getMeetingCardView().setEtditModel(isEditModel);
            ((CheckedActivity) mContext).getMeetingCardView().setEnabled(isEditModel);
            ((CheckedActivity) mContext).getMeetingCardView().setClickable(isEditModel);
        }
        if (((CheckedActivity) mContext).getMessageAndNotificationCardView() != null) {
            ((CheckedActivity) mContext).getMessageAndNotificationCardView().setEtditModel(isEditModel);
            ((CheckedActivity) mContext).getMessageAndNotificationCardView().setEnabled(isEditModel);
            ((CheckedActivity) mContext).getMessageAndNotificationCardView().setClickable(isEditModel);
        }
        if (((CheckedActivity) mContext).getGtasksView() != null) {
            ((CheckedActivity) mContext).getGtasksView().setEtditModel(isEditModel);
            ((CheckedActivity) mContext).getGtasksView().setEnabled(isEditModel);
            ((CheckedActivity) mContext).getGtasksView().setClickable(isEditModel);
        }
        // The DIY card exposes setEdit rather than setEtditModel.
        if (((CheckedActivity) mContext).getDiyCardView() != null) {
            ((CheckedActivity) mContext).getDiyCardView().setEdit(isEditModel);
            ((CheckedActivity) mContext).getDiyCardView().setEnabled(isEditModel);
            ((CheckedActivity) mContext).getDiyCardView().setClickable(isEditModel);
        }
        if (((CheckedActivity) mContext).getMissionCardView() != null) {
            ((CheckedActivity) mContext).getMissionCardView().setEtditModel(isEditModel);
            ((CheckedActivity) mContext).getMissionCardView().setEnabled(isEditModel);
            ((CheckedActivity) mContext).getMissionCardView().setClickable(isEditModel);
        }
        if (((CheckedActivity) mContext).getMapCardView() != null) {
            ((CheckedActivity) mContext).getMapCardView().setEtditModel(isEditModel);
            ((CheckedActivity) mContext).getMapCardView().setEnabled(isEditModel);
            ((CheckedActivity) mContext).getMapCardView().setClickable(isEditModel);
        }
    }


    /**
     * Returns the field itself, not a copy, so callers share and can change the live list.
     */
    public ArrayList<FunctionBean> getmList() {
        return mList;
    }

}
