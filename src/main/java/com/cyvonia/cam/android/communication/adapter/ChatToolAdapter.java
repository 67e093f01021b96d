/*
 * Feeds a GridView of chat tools whose icons and labels come from the application's chat tool map.
 * The map is copied once, when the adapter is built, into two parallel lists. Each adapter is
 * created for one page. getView turns the page-relative cell into a list index, fills the cell or
 * blanks it, and forwards taps to the ChatToolItemOnClickListener given through
 * setItemOnClickListener.
 */
package com.cyvonia.cam.android.communication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.util.DensityUtil;
import com.cyvonia.cam.android.phone.util.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 跟好友或群组聊天界面的聊天工具GridView适配器
 */
public class ChatToolAdapter extends BaseAdapter
{

    private LayoutInflater inflater;

    /**
     * Icon resource ids, stored at the same index as their labels in desList, so one index picks a
     * matching icon and label.
     */
    private List<Integer> faceList = new ArrayList<Integer>();

    private List<String> desList = new ArrayList<String>();

    private Map<String, Integer> mChatToolMap;

    private ChatToolItemOnClickListener itemOnClickListener;

    private int currentPage = 0;

    private Context context;

    public ChatToolAdapter(Context context, int page)
    {
        this.inflater = LayoutInflater.from(context);
        this.currentPage = page;
        this.context = context;
        mChatToolMap = CAMApp.getInstance().getChatToolMap();

        // initData must run after mChatToolMap is read. A null map leaves both lists empty, so
        // every cell is blanked.
        initData();
    }

    public void setItemOnClickListener(ChatToolItemOnClickListener itemOnClickListener)
    {
        this.itemOnClickListener = itemOnClickListener;
    }

    private void initData()
    {
        if (null != mChatToolMap)
        {
            // The list order follows the map's iteration order, so the tool layout depends on the
            // kind of map the application returns.
            for (Map.Entry<String, Integer> entry : mChatToolMap.entrySet())
            {
                String des = entry.getKey();
                int imgResId = entry.getValue();
                
                faceList.add(imgResId);
                desList.add(des);
               
            }
        }
    }

    @Override
    public int getCount()
    {
        // The cell count is CHAT_TOOL_NUM while CAMApp.isMyActivityOpen is set and 4 otherwise,
        // whatever number of tools the map holds.
        return CAMApp.isMyActivityOpen ?  CAMApp.CHAT_TOOL_NUM: 5-1;
    }

    @Override
    public Object getItem(int position)
    {
        return faceList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View view = null;
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.chat_tool_grid_item, null);
            holder.chatToolIV = (ImageView)view.findViewById(R.id.chat_tool_iv);
            holder.chatToolTV = (TextView)view.findViewById(R.id.chat_tool_tv);
            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }
        // The icon size is 50dp converted to pixels for the screen density, and it is applied on
        // every bind.
        int mWidth=getChatToolWidth();
        Helper.setHeightAndWidth(holder.chatToolIV,  mWidth,mWidth);
        // Converts the cell into an index across pages. Any index of CHAT_TOOL_NUM or more is
        // blanked, so only page 0 can show tools; e.g. cell 0 on page 1 already equals
        // CHAT_TOOL_NUM.
        int mSelPosition = CAMApp.CHAT_TOOL_NUM *currentPage + position;
        if (mSelPosition < CAMApp.CHAT_TOOL_NUM)
        {
            if (mSelPosition < faceList.size())
            {
                holder.chatToolIV.setBackgroundResource(faceList.get(mSelPosition));               
                holder.chatToolTV.setText(desList.get(mSelPosition));
              

            }
            else
            {
                // Blank cells clear both the icon and the label, so a recycled cell does not keep
                // an earlier tool.
                holder.chatToolIV.setBackgroundDrawable(null);                
                holder.chatToolTV.setText(null);
            }
        }
        else
        {
            holder.chatToolIV.setBackgroundDrawable(null);            
            holder.chatToolTV.setText(null);
        }
        
        holder.chatToolIV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Reports the page-relative position, not mSelPosition. The listener must be set
                // before the first tap.
                itemOnClickListener.onClickItem(position);
            }
        });

        return view;
    }
    
    private int getChatToolWidth(){
        return  DensityUtil.dip2px(context,50);
    }

    public static class ViewHolder
    {
        ImageView chatToolIV;

        TextView chatToolTV;
    }

    public interface ChatToolItemOnClickListener
    {
        void onClickItem(int position);
    }
}
