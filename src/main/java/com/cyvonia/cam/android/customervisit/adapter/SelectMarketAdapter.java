/*
 * Shows a tree of CusMarketBean nodes, linked only by parentId, as a flat list of rows that can be
 * expanded, collapsed and checked. allList keeps every node and nodeChildMap caches each node's
 * direct children, both built once in the constructor. list holds the visible rows: each root
 * followed in preorder by the subtree under every id marked in expandBeansMap. Expanding or
 * collapsing edits list in place, while search mode rebuilds it from matches plus their ancestors
 * and descendants, reading children from nodeChildMapInSearch instead of nodeChildMap. Selection
 * is kept by id in selectBeansMap, apart from which rows are visible.
 */
package com.cyvonia.cam.android.customervisit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.customervisit.bean.CusMarketBean;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectMarketAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<CusMarketBean> list; // 显示的列表
    private final ArrayList<CusMarketBean> allList; // 包含所有对象的列表

    // 选中的对象
    private final HashMap<String, CusMarketBean> selectBeansMap = new HashMap<String, CusMarketBean>();
    // 展开的对象id
    private HashMap<String, String> expandBeansMap = new HashMap<String, String>();
    /**
     * Snapshot of the normal-mode expansion marks. It is copied only when entering search and
     * restored only when leaving it, so a chain of searches cannot overwrite it with search-mode
     * marks.
     */
    private HashMap<String, String> expandBeansMapSave = new HashMap<String, String>();

    /**
     * Filled for every id in allList, with an empty list when a node has no children.
     */
    private final HashMap<String, ArrayList<CusMarketBean>> nodeChildMap = new HashMap<String, ArrayList<CusMarketBean>>(); // 每个节点的直接子节点list

    private boolean isInSearchType = false; // 搜索类型

    private final ArrayList<CusMarketBean> searchResultList = new ArrayList<CusMarketBean>(); // 搜索后结果列表
    private final HashMap<String, ArrayList<CusMarketBean>> nodeChildMapInSearch = new HashMap<String, ArrayList<CusMarketBean>>(); // 搜索中要展开的子节点

    /**
     * Scratch set of ids to drop during one collapse; it is cleared at the start of each collapse.
     */
    private final HashMap<String, String> deleteIdMap = new HashMap<String, String>();

    /**
     * A null list becomes empty. The ArrayList copy keeps the same bean references, but later
     * edits to the caller's list do not change allList. No id is expanded yet, so the first list
     * holds only the roots.
     */
    public SelectMarketAdapter(Context context, ArrayList<CusMarketBean> list) {
        if (list == null) {
            list = new ArrayList<CusMarketBean>();
        }
        this.allList = new ArrayList<CusMarketBean>(list);
        this.context = context;
        initChildList();
        this.list = getRootShowList();
    }
    
    public int getCount() {
        if (list != null && list.size() > 0) {
            return list.size();
        }
        return 0;
    }
    
    /**
     * Out-of-range positions on a non-empty list still throw from ArrayList.get.
     */
    public Object getItem(int position) {
        if (list != null && list.size() > 0) {
            return list.get(position);
        }
        return null;
    }
    
    /**
     * Roots are beans whose parentId is null or empty, kept in allList order. Each root is
     * followed by its expanded subtree, if any.
     */
    private ArrayList<CusMarketBean> getRootShowList() {
        ArrayList<CusMarketBean> list = new ArrayList<CusMarketBean>();
        CusMarketBean bean;
        for (int i = 0; i < allList.size(); i++) {
            if (TextUtils.isEmpty(allList.get(i).parentId)) {
                bean = allList.get(i).clone();
                list.add(bean);
                ArrayList<CusMarketBean> childList = getListChildByExpand(allList
                        .get(i).id);
                if (childList.size() > 0) {
                    list.addAll(childList);
                }
            }
        }
        return list;
    }
    
    /**
     * 通过查找条件searchContent得到满足条件的Bean，逐一展开并返回数量
     */
    public int getListBySearch(String searchContent) {
        if (TextUtils.isEmpty(searchContent)) {
            if (isInSearchType) {
                expandBeansMap = (HashMap<String, String>) expandBeansMapSave
                        .clone(); // 恢复正常模式下展开的节点
            }
            isInSearchType = false;
            list = getRootShowList();
        } else {
            if (!isInSearchType) {
                expandBeansMapSave = (HashMap<String, String>) expandBeansMap
                        .clone(); // 保存正常模式下展开的节点
            }
            expandBeansMap.clear();
            isInSearchType = true;

            list = getShowListBySearchList(searchContent);

        }
        notifyDataSetChanged();
        return list.size();
    }
    
    // 通过搜索条件，得到要展开的结果
    private ArrayList<CusMarketBean> getShowListBySearchList(
            String searchContent) {
        searchResultList.clear();
        nodeChildMapInSearch.clear();
        CusMarketBean bean;

        // 先得到所有符合条件的结果,且要将这个对象左到上一层节点全部展开
        for (int i = 0; i < allList.size(); i++) {
            bean = allList.get(i).clone();
            if (bean.name.contains(searchContent)) {
                if (!searchResultList.contains(bean)) {
                    CAMLog.d("MyDebug",
                            "符合搜索名称的对象 名称：" + bean.name + " level:"
                                    + bean.level);
                    searchResultList.add(bean);
                }
                addChild4Search(bean.id);
                addParent4Search(bean);
            }
        }

        ArrayList<CusMarketBean> showList = new ArrayList<CusMarketBean>();
        for (int i = 0; i < searchResultList.size(); i++) {
            bean = searchResultList.get(i).clone();
            if (TextUtils.isEmpty(bean.parentId)) {
                showList.add(bean);
                ArrayList<CusMarketBean> childList = getListChildByExpand4Search(bean);
                if (childList.size() > 0) {
                    showList.addAll(childList);
                }
            }
        }
        return showList;
    }

    // 展开该节点的所有父节点
    private void addParent4Search(CusMarketBean child) {
        CusMarketBean parent;
        for (int i = 0; i < allList.size(); i++) {
            parent = allList.get(i).clone();
            if (parent.id.equals(child.parentId)) {
                expandBeansMap.put(parent.id, parent.id);
                ArrayList<CusMarketBean> childList = nodeChildMapInSearch.get(parent.id);
                if (childList == null) {
                    childList = new ArrayList<CusMarketBean>();
                }
                if (!childList.contains(child)) {
                    childList.add(child);
                    nodeChildMapInSearch.put(parent.id, childList);
                }

                if (!searchResultList.contains(parent)) {
                    searchResultList.add(parent);
                }
                addParent4Search(parent);
                break;
            }
        }
    }

    // 展开所有子节点
    private void addChild4Search(String id) {
        ArrayList<CusMarketBean> childList = nodeChildMap.get(id);
        if (childList != null && childList.size() > 0) {
            nodeChildMapInSearch.put(id, childList);
            for (int i = 0; i < childList.size(); i++) {
                CusMarketBean bean = (CusMarketBean) childList.get(i).clone();
                if (!searchResultList.contains(bean)) {
                    searchResultList.add(bean);
                }
                addChild4Search(bean.id);
            }
        }
    }
    
    /**
     * The arrow shows only when the node has children in the map for the current mode. The arrow's
     * icon follows expandBeansMap, and the checkbox is hidden entirely for beans that cannot be
     * selected. The listeners are rebound on every call, so they capture this row's bean and
     * position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_cus_select_market, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final CusMarketBean bean = list.get(position);
        holder.nameTv.setText(bean.name);
        
        ArrayList<CusMarketBean> showChildList;
        if (isInSearchType) {
            showChildList = nodeChildMapInSearch.get(bean.id);
        } else {
            showChildList = nodeChildMap.get(bean.id);
        }
        if (showChildList != null && showChildList.size() > 0) {
            holder.marketArrowImg.setVisibility(View.VISIBLE);
            if (expandBeansMap.containsKey(bean.id)) { // 展开状态
                holder.marketArrowImg.setImageResource(R.drawable.list_arrowdown_n);
            } else {
                holder.marketArrowImg.setImageResource(R.drawable.list_arrow_right);
            }
        } else {
            holder.marketArrowImg.setVisibility(View.INVISIBLE);
        }
        
        if (bean.isSelectable) {
            holder.selectImg.setVisibility(View.VISIBLE);
            if (selectBeansMap.containsKey(bean.id)) {
                holder.selectImg
                        .setImageResource(R.drawable.list_checkbox_a_small);
            } else {
                holder.selectImg
                        .setImageResource(R.drawable.list_checkbox_n_small);
            }
        } else {
            holder.selectImg.setVisibility(View.GONE);
        }
        
        holder.marketArrowImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                clickExpand(bean, position);
                notifyDataSetChanged();
            }
        });

        holder.selectImg.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                clickSelect(bean);
            }
        });

        // Indent is level × 35 dp, capped at level 5. Example: level 3 gives 105 dp, and level 8
        // gives 175 dp.
        int level = bean.level;
        if (level > 5) {
            level = 5;
        }
        ViewGroup.LayoutParams params = holder.levelView.getLayoutParams();
        params.width = DensityUtil.dip2px(context, level
                * 35);
        holder.levelView.setLayoutParams(params);

        final ArrayList<CusMarketBean> showChildList4Search = showChildList;
        // A tap on the row expands or collapses a node with children, and toggles selection on a
        // leaf.
        holder.itemLay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 有子节点才可以展开
                if (showChildList4Search != null
                        && showChildList4Search.size() > 0) {
                    clickExpand(bean, position);
                } else {
                    clickSelect(bean);
                }
            }
        });
        return convertView;
    }
    
    // 通过给定的child向下查找所有子节点，用来删除
    private void findChild4Del(CusMarketBean child, int index) {
        CusMarketBean bean;
        for (int i = index; i < list.size(); i++) {
            bean = list.get(i);
            if (child.id.equals(bean.parentId)) {
                deleteIdMap.put(bean.id, bean.id);
                findChild4Del(bean, i + 1);
            }
        }
    }
    
    /**
     * Collapsing removes only this node's mark, so expanded descendants keep theirs and reappear
     * expanded when this node is opened again.
     */
    private void clickExpand(CusMarketBean bean, int position) {
        // 展开的操作
        if (expandBeansMap.containsKey(bean.id)) { // 已经展开了，点击则为收起
            expandBeansMap.remove(bean.id);

            deleteIdMap.clear();

            findChild4Del(bean, position);

            CusMarketBean delBean;
            // The loop runs backward so that removing a row does not shift the indices still to be
            // visited.
            for (int i = list.size() - 1; i >= 0; i--) {
                delBean = list.get(i);
                if (deleteIdMap.containsKey(delBean.id)) {
                    list.remove(i);
                }
            }

        } else { // 没展开，点击则为展开
            // The mark must be set before getChildList runs, because in search mode
            // getListChildByExpand4Search returns nothing for an unmarked node.
            expandBeansMap.put(bean.id, bean.id);

            ArrayList<CusMarketBean> childList = getChildList(bean);
            if (childList.size() > 0) {
                // The subtree is inserted right after the tapped row; for the last row it is
                // appended.
                if (position == list.size() - 1) {
                    list.addAll(childList);
                } else {
                    list.addAll(position + 1, childList);
                }
            }
        }
        notifyDataSetChanged();
    }

    // 切换该对象的选中状态
    private void clickSelect(CusMarketBean bean) {
        if (bean.isSelectable) {
            if (selectBeansMap.containsKey(bean.id)) {
                selectBeansMap.remove(bean.id);
            } else {
                selectBeansMap.put(bean.id, bean);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The order follows HashMap iteration, not the order of rows.
     */
    public ArrayList<CusMarketBean> getSelectList() {
        ArrayList<CusMarketBean> list = new ArrayList<CusMarketBean>();
        for (Map.Entry<String, CusMarketBean> entry : selectBeansMap.entrySet()) {
            CusMarketBean bean = entry.getValue();
            list.add(bean);
        }
        return list;
    }
    
    /**
     * 设置已经选中的对象列表（编辑状态时候用）
     */
    public void setSelectedList(ArrayList<CusMarketBean> list) {
        selectBeansMap.clear();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                selectBeansMap.put(list.get(i).id, list.get(i));
            }
        }
        notifyDataSetChanged();
    }
    
    /**
     * Each id is compared against every bean, so the work grows with the square of the node count.
     */
    private void initChildList() {
        for (int i = 0; i < allList.size(); i++) {
            ArrayList<CusMarketBean> childs = getAllChildListById(allList.get(i).id);
            nodeChildMap.put(allList.get(i).id, childs);
        }
    }
    
    // 通过id获取该id的直接子节点list
    private ArrayList<CusMarketBean> getAllChildListById(String id) {
        ArrayList<CusMarketBean> list = new ArrayList<CusMarketBean>();
        CusMarketBean bean;
        for (int i = 0; i < allList.size(); i++) {
            if (id.equals(allList.get(i).parentId)) {
                bean = allList.get(i).clone();
                list.add(bean);
            }
        }
        return list;
    }
    
    // 得到每一个对象的子节点,如果该节点展开了，子节点中也可能存在展开的，需要递归查找
    private ArrayList<CusMarketBean> getChildList(CusMarketBean parent) {
        ArrayList<CusMarketBean> childList = new ArrayList<CusMarketBean>();
        
        // 搜索中状态下的展开子节点规则和原生的不一样
        if (isInSearchType) {
            ArrayList<CusMarketBean> list4Search = getListChildByExpand4Search(parent);
            childList.addAll(list4Search);
            return childList;
        }
        
        CusMarketBean child;
        for (int i = 0; i < allList.size(); i++) {
            if (parent.id
                    .equals(allList.get(i).parentId)) {
                child = allList.get(i).clone();
                childList.add(child);

                ArrayList<CusMarketBean> childExist = getListChildByExpand(allList
                        .get(i).id);
                if (childExist.size() > 0) {
                    childList.addAll(childExist);
                }
            }
        }
        return childList;
    }

    // 该节点已展开时，递归得到其下要显示的子节点
    private ArrayList<CusMarketBean> getListChildByExpand(String id) {
        ArrayList<CusMarketBean> elderSibingList = new ArrayList<CusMarketBean>();
        if (expandBeansMap.containsKey(id)) {
            CusMarketBean child;
            for (int i = 0; i < allList.size(); i++) {
                if (id
                        .equals(allList.get(i).parentId)) {
                    child = (CusMarketBean) allList.get(i).clone();
                    elderSibingList.add(child);

                    ArrayList<CusMarketBean> childExist = getListChildByExpand(allList
                            .get(i).id);
                    if (childExist.size() > 0) {
                        elderSibingList.addAll(childExist);
                    }
                }
            }
        }
        return elderSibingList;
    }
    
    // 搜索中状态下（getView）的展开子节点规则和原生的不一样（getChildList，getListChildByExpand）
    private ArrayList<CusMarketBean> getListChildByExpand4Search(
            CusMarketBean bean) {
        ArrayList<CusMarketBean> expandList = new ArrayList<CusMarketBean>();
        if (expandBeansMap.containsKey(bean.id)) {
            ArrayList<CusMarketBean> childList = nodeChildMapInSearch.get(bean.id);
            if (childList != null) {
                for (int i = 0; i < childList.size(); i++) {
                    CusMarketBean child = childList.get(i).clone();
                    expandList.add(child);
                    ArrayList<CusMarketBean> elderList = getListChildByExpand4Search(child);
                    if (elderList.size() > 0) {
                        expandList.addAll(elderList);
                    }
                }
            }
        }
        return expandList;
    }
    
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so that a recycled row skips findViewById; getView stores it as
     * the view's tag.
     */
    public static class Holder {
        public LinearLayout itemLay;
        public TextView nameTv;
        public ImageView selectImg;
        public ImageView marketArrowImg;
        public View levelView;

        public Holder(View v) {
            itemLay = (LinearLayout) v.findViewById(R.id.itemLay);
            nameTv = (TextView) v.findViewById(R.id.nameTv);
            selectImg = (ImageView) v.findViewById(R.id.selected_img);
            marketArrowImg = (ImageView) v.findViewById(R.id.marketArrowImg);
            levelView = v.findViewById(R.id.levelView);
        }
    }
}
