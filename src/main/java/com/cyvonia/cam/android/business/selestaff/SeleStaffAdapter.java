/*
 * Drives a drill-down list for picking staff one department level at a time. The constructor loads
 * the tenant's departments and staff from CAMApp, builds a DeptTree from them, and opens the first
 * department. Each screen shows an optional back row, then sub-departments, then staff. depLine
 * records the path from the first department to the one shown; depClick pushes onto it and back
 * pops it. Tapping a staff row toggles it in selist, refuses IDs found in repeatMap, and reports
 * each outcome through the optional Callback. Custom avatars are fetched through a shared
 * ImageWorker.
 */
package com.cyvonia.cam.android.business.selestaff;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonia.cam.android.communication.bean.AvatarImage;
import com.cyvonia.cam.android.communication.bean.Dept;
import com.cyvonia.cam.android.communication.bean.Staff;
import com.cyvonia.cam.android.communication.organization.utils.CodeName;
import com.cyvonia.cam.android.communication.organization.utils.DeptTree;
import com.cyvonia.cam.android.communication.util.Utils;
import com.cyvonia.cam.android.communication.view.roundedimageview.RoundedImageView;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.LayoutProportion;
import com.cyvonia.cam.android.phone.R;
import com.cyvonia.cam.android.phone.activity.ProfileEditingActivity;
import com.cyvonia.cam.android.phone.uploadphoto.util.ImageWorker;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class SeleStaffAdapter extends BaseAdapter
{
    /**
     * All tenant staff, with or without the current user depending on the constructor flag. It is
     * handed to DeptTree and exposed through getStaffList.
     */
    private ArrayList<Staff> staffList = null;
    /**
     * Tenant departments in the order utils returns them. Element 0 is the starting level, and the
     * list is also the source for deptMap.
     */
    private ArrayList<Dept> departmentList = null;
    
    private ArrayList<Dept> deptList = null;
    /**
     * Maps a department ID to its display name and is built by CodeName from departmentList. It
     * supplies the department caption on each staff row.
     */
    private HashMap<String, String> deptMap = null;

    private Context mContext = null;
    private LayoutProportion proportion = null;
    
    /**
     * Staff and sub-departments of the department being shown. Every path that assigns them swaps
     * a null child list for an empty one, so getCount can read their sizes.
     */
    private ArrayList<Staff> staList = null;
    private ArrayList<Dept> depList = null;
    /**
     * Holds either nothing or the single department being shown. It is cleared before every add,
     * so it never holds more than one entry. When it holds one, position 0 is a back row labelled
     * with that department's name.
     */
    private ArrayList<Dept> superList = null;
    /**
     * Navigation path from the starting department to the current one. The last element is the
     * department whose children are listed.
     */
    private ArrayList<Dept> depLine = null;
    
    /**
     * Selected staff keyed by staff ID. The caller's map is kept by reference, so toggles made
     * here are visible to the caller.
     */
    private HashMap<String, Staff> selist = null;
    /**
     * Staff IDs that must not be selected again; isRepete reads it, and it may be null.
     */
    private HashMap<String, Staff> repeatMap = null;
    
    /**
     * The three row types use codes 0, 1 and 2, which keep each type below this count as
     * BaseAdapter requires.
     */
    private final int VIEW_TYPE = 3;
    private final int VIEW_DEPARTMENT = 1;
    private final int VIEW_STAFF = 2;
    private final int VIEW_SUPERIOR = 0;

    private ImageWorker mImageWorker;
    
    private final String EXTRA_STAFF_ID = "extra_staff_id";
    
    private DeptTree tree;
    private Utils utils;
    
    /**
     * A null selist is replaced with an empty map, while repeatMap is stored as given. isHasSlef
     * chooses the utils method that includes the current user in the staff list.
     */
    public SeleStaffAdapter(Context context,HashMap<String, Staff> selist,boolean isHasSlef,HashMap<String, Staff> repeatMap)
    {
        mContext = context;
        
        proportion = CAMApp.getInstance().getProportion();  
        
        utils=new Utils();
        
        staffList = new ArrayList<Staff>();
        departmentList = new ArrayList<Dept>();
        
        departmentList.addAll(utils.getDeptList(CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false)));
        
        if(isHasSlef)   //包含自己
        {
        	staffList.addAll(utils.getStaffListHasSelf(CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false)));
		}
		else
		{
			staffList.addAll(utils.getStaffList(CAMApp.getInstance().getStaffMap(CAMApp.getInstance().getTenant(), false)));
		}
      
        tree=new DeptTree(); 
        if(tree.hasTwoBas(departmentList))
        {
        	tree.setDeptTree(departmentList, staffList);
        }
        else
        {
        	tree.getDeptTree(departmentList, staffList);
        }
        
        
        superList = new ArrayList<Dept>();
        
        depLine = new ArrayList<Dept>();
        
        this.selist = selist;
        
        if(selist==null)
        {
        	this.selist=new HashMap<String, Staff>();
        }
        
        this.repeatMap=repeatMap;
        
        // The list opens at the first department, and that department also starts the path. If the
        // tenant has no departments, the path stays empty and the list shows no rows.
        if(departmentList.size() > 0)
        {
        	staList=getstaList(departmentList.get(0));
        	depList=getdepList(departmentList.get(0));
        	depLine.add(departmentList.get(0));
        }
        
        if(staList==null)
        {
        	staList=new ArrayList<Staff>();
        }
        
        if(depList==null)
        {
        	depList=new ArrayList<Dept>();
        }
        
        deptList = new ArrayList<Dept>();
        deptList.addAll(utils.getDeptList(CAMApp.getInstance().getDeptMap(CAMApp.getInstance().getTenant(), false)));
        
        if(deptList==null){
        	
        	Log.e("selestaff", "depList null");
        }
        else
        {
        	Log.e("selestaff", "depList ="+depList.size());
        }
        
        CodeName cn=new CodeName();
        
        // Department names come from the department list, not from the duplicate deptList.
        deptMap = cn.getDeptName(departmentList);

        // The app-wide avatar worker is reused after restore when one exists; otherwise a
        // context-bound instance is taken. Either way it is set to load thumbnails without a
        // fade-in and to show face18 while loading.
        mImageWorker = CAMApp.getInstance().getAvatarImageWorkerObj();
        if (mImageWorker != null) {
            mImageWorker.restore();
        }
        if (mImageWorker == null) {
            mImageWorker = ImageWorker.getInstance(context);
        }
        mImageWorker.setIsThumb(true);
        mImageWorker.setImageFadeIn(false);
        mImageWorker.setLoadingImage(R.drawable.face18);
        
   }

    public HashMap<String, Staff> getRepeatMap()
    {
        return repeatMap;
    }

    public void setRepeatMap(HashMap<String, Staff> repeatMap)
    {
        this.repeatMap = repeatMap;
    }

    public void setCallback(Callback listener)
    {
    	callback = listener;
    }
    
    /**
     * Optional listener. Each notification checks it for null, so selection works without a
     * listener.
     */
    private Callback callback = null;
    
    /**
     * onListenAdd fires when a staff member is selected and onListenRemove when one is deselected.
     * onListenRepet fires instead of adding when an unselected staff member is found in repeatMap.
     */
    public interface Callback
    {
        void onListenAdd(Staff staff);
        void onListenRemove(Staff staff);
        void onListenRepet(Staff staff);
    }
    
    /**
     * Returns the live path list, so changes the caller makes to it affect back and reset.
     */
    public ArrayList<Dept> getDepLine()
    {
    	return depLine;
    }
    
    @Override
    public int getCount()
    {
        // Rows are the back row plus sub-departments plus staff. For example, a back row, 3
        // departments and 5 staff give 9 rows.
        return staList.size()+depList.size()+superList.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Rows are resolved by position inside setView, so no item object or ID is exposed.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position)
    {
        int type = VIEW_DEPARTMENT;
        if(superList.size()==1)
        {
	        if (position==0) 
	        {
	            type = VIEW_SUPERIOR;
	        }
	        else if (position >= (depList.size()+1)) 
	        {
	            type = VIEW_STAFF;
	        }
        }
        else
        {
	        if (position >= depList.size()) 
	        {
	            type = VIEW_STAFF;
	        }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        DeptView deptView =null;
        StaffView staffView = null;
        ReturnHolder rHolder =null;
        // ListView only passes a recycled view of the same type, so the holder cast in the else
        // branch matches the row type.
        int type = getItemViewType(position);
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(mContext);

            switch (type) {
                case VIEW_DEPARTMENT:

                    convertView = inflater.inflate(R.layout.item_department,parent, false);

                    deptView = new DeptView();
                    deptView.name = (TextView) convertView.findViewById(R.id.item_sele_department_name);
                    deptView.enter = (ImageView) convertView.findViewById(R.id.item_sele_department_enter);
                    deptView.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_sele_department_layout);
                    // Row heights and icon sizes come from the app's LayoutProportion, so the
                    // layouts scale with the screen.
                    deptView.itemLayout.getLayoutParams().height = proportion.itemH;
                    deptView.enter.getLayoutParams().height = proportion.item_enter;
                    deptView.enter.getLayoutParams().width = proportion.item_enter;
                    
                    convertView.setTag(deptView);


                    break;
                case VIEW_STAFF:

                    convertView = inflater.inflate(R.layout.item_staff,parent, false);

                    staffView = new StaffView();
                    staffView.face = (RoundedImageView) convertView.findViewById(R.id.item_sele_staff_icon);
                    staffView.name = (TextView) convertView.findViewById(R.id.item_sele_staff_name);
                    staffView.dep = (TextView) convertView.findViewById(R.id.item_sele_staff_dep);
                    staffView.faceLayout = (RelativeLayout) convertView.findViewById(R.id.item_sele_staff_icon_layout);
                    staffView.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_sele_staff_layout);
                    staffView.select=(ImageView)convertView.findViewById(R.id.item_sele_staff_select);
                    
                    staffView.face.getLayoutParams().height=proportion.face;
                    staffView.face.getLayoutParams().width=proportion.face;
                    staffView.itemLayout.getLayoutParams().height = proportion.itemH;
                    
                    convertView.setTag(staffView);

                    break;
                case VIEW_SUPERIOR:

                    // The back row is inflated without a parent, unlike the other two row types.
                    convertView = View.inflate(mContext,R.layout.item_superior_folder, null);

                    rHolder = new ReturnHolder();
                    rHolder.layout = (RelativeLayout) convertView.findViewById(R.id.superior_folder_layout);
                    rHolder.icon = (ImageView) convertView.findViewById(R.id.superior_folder_icon);
                    rHolder.name = (TextView) convertView.findViewById(R.id.superior_folder);

                    convertView.setTag(rHolder);

                    // The back row is 0.8 of more_item_profileH and its icon is half of that. For
                    // example, 100 gives a row of 80 and an icon of 40 by 40.
                    rHolder.layout.getLayoutParams().height = (int) (proportion.more_item_profileH * 0.8);
                    rHolder.icon.getLayoutParams().height = (int) (proportion.more_item_profileH * 0.8 *0.5);
                    rHolder.icon.getLayoutParams().width = (int) (proportion.more_item_profileH * 0.8 *0.5);
                    break;
            }

        }
        else
        {
            switch (type) {
                case VIEW_DEPARTMENT:
                    deptView = (DeptView) convertView.getTag();
                    break;
                case VIEW_STAFF:
                    staffView = (StaffView) convertView.getTag();
                    break;
                case VIEW_SUPERIOR:
                    rHolder =  (ReturnHolder) convertView.getTag();
                    break;
            }
        }
        
        // Data and click listeners are rebound on every call, because a recycled view still
        // carries the previous row's values and listeners.
        setView(type, position, rHolder, deptView, staffView);
        
        return convertView;
    }
    
    /**
     * Only the holder that matches type is non-null. Each branch converts position into an index
     * in its own list by subtracting the rows above it.
     */
    private void setView(int type,final int position,ReturnHolder rHolder,DeptView deptView,StaffView staffView){
    	
    	final Dept sd;
        final Dept dep;
        final Staff sta;
        
    	  switch (type) {
          case VIEW_SUPERIOR:

              // A back row exists only at position 0, so this reads the one element of superList.
              sd = superList.get(position);

              rHolder.icon.setVisibility(View.VISIBLE);

              
              if (sd!=null) 
              {
              	if (!StringUtil.isEmpty(sd.getName()))
              	{
              		rHolder.name.setText(sd.getName());
              	}
			  }

              rHolder.layout.setOnClickListener(new View.OnClickListener()
              {

                  @Override
                  public void onClick(View v)
                  {
                	  // The click acts only when the parent of the tapped layout carries the
                	  // ReturnHolder tag set in getView.
                	  Object tag = ((View) v.getParent()).getTag();

                      if (tag instanceof ReturnHolder)
                      {
                          back();
                      }
                  }
              });

              break;
          case VIEW_DEPARTMENT:

              // Departments start after the back row. With a back row, position 2 reads depList
              // index 1.
              dep = depList.get(position-superList.size());

              if (!StringUtil.isEmpty(dep.getName().toString()))
              {

				  deptView.name.setText(dep.getName().toString());
              }

              deptView.itemLayout.setOnClickListener(new View.OnClickListener()
              {

                  @Override
                  public void onClick(View v)
                  {
                	  Object tag = ((View) v.getParent()).getTag();

                      if (tag instanceof DeptView)
                      {

                          depClick(dep);

                      }
                  }
              });
              
              break;
          case VIEW_STAFF:

              // Staff start after the back row and the departments. With a back row and 3
              // departments, position 5 reads staList index 1.
              sta = staList.get(position-depList.size()-superList.size());

              // The checkbox image reflects whether the staff ID is currently a key in selist.
              if(selist!=null)
              {
            	  if(selist.get(sta.getId())==null)
            	  {
            		  staffView.select.setBackgroundResource(R.drawable.list_checkbox_n_small);
            	  }
            	  else
            	  {
					 staffView.select.setBackgroundResource(R.drawable.list_checkbox_a_small);
            	  }
              }
              
              AvatarImage image = sta.getIconCustom();

              if (image != null)
              {
                  switch (image.getType())
                  {
                      // 默认
                      case 0:
                          staffView.face.setImageResource(R.drawable.chat_default_head);
                          break;
                      // 系统自带
                      case 1:

                    	  // The avatar name is read as a 1-based index into CAMApp.osFaceImg, so
                    	  // "3" shows osFaceImg[2]. A non-numeric name throws
                    	  // NumberFormatException.
                    	  staffView.face.setImageResource(CAMApp.osFaceImg[Integer.valueOf(image.getName())-1]);
                          break;
                      // 自定义
                      case 2:
                          setHeadImage(staffView.face, image, position,  sta.getId());
                          break;
                      default:
                          break;
                  }

              }
              else
              {
            	  staffView.face.setImageResource(R.drawable.chat_default_head);
              }

              if (!StringUtil.isEmpty(sta.getName()))
              {
                  staffView.name.setText(sta.getName());
              }

              // The caption is looked up by the staff member's department ID and is set only when
              // a non-empty name is found.
              if(deptMap != null&&!StringUtil.isEmpty(deptMap.get(sta.getDeptid())))
              {
            	 
            	  staffView.dep.setText(deptMap.get(sta.getDeptid()));
              }
              else
              {
            	  if(deptMap==null){
            		  
            		  Log.e("selestaff", "deptMap null");
            	  }
            	  if(deptMap!=null&&StringUtil.isEmpty(deptMap.get(sta.getId()))){
            		  
            		  Log.e("selestaff", "dep null");
            	  }
            
              }

              // Tapping the avatar opens ProfileEditingActivity for this staff ID. The tag sits
              // two levels up from faceLayout, and mContext must be a SeleStaffActivity for the
              // transition cast.
              staffView.faceLayout.setOnClickListener(new View.OnClickListener()
              {
                  @Override
                  public void onClick(View v)
                  {
                	  Object tag = ((View) v.getParent().getParent()).getTag();

                      if (tag instanceof StaffView)
                      {
                          Intent intent = new Intent();
                          intent.setClass(mContext,ProfileEditingActivity.class);
                          intent.putExtra(EXTRA_STAFF_ID, sta.getId());
                          mContext.startActivity(intent);
                          ((SeleStaffActivity) mContext).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                      }
                  }
              });

              staffView.itemLayout.setOnClickListener(new View.OnClickListener()
              {

                  @Override
                  public void onClick(View v)
                  {
                	  Object tag = ((View) v.getParent()).getTag();
                      if (tag instanceof StaffView)
                      {
                                         
                          // Selected staff are removed, with onListenRemove called first. An
                          // unselected ID in repeatMap only triggers onListenRepet. Any other
                          // staff member triggers onListenAdd and is then put in the map. Because
                          // the callbacks run before selist changes, listeners see the old
                          // selection. The final refresh redraws every checkbox.
                          Staff s=staList.get(position-depList.size()-superList.size());
                          
                          if(selist.get(s.getId())!=null){
                          
                        	  if (callback != null)
                              {
                                  callback.onListenRemove(sta);
                              }
                        	  
                        	  selist.remove(s.getId());
                        	  
                        	  Log.e("adapter", "remove"+s.getName());
                          }
                          else
                          {
                        	  if(isRepete(s)){
                                
                        		  if (callback != null)
                                  {
                                      callback.onListenRepet(s);
                                  }                        		  
                        	  }
                        	  else
                        	  {
                        		  if(callback!=null){
                                  	
                                	  callback.onListenAdd(sta);
                                  }
                            	  
                            	  selist.put(s.getId(), s);
                            	  
                            	  Log.e("adapter", "add"+s.getName());
                        	  }
                          
                          }
                          
                          SeleStaffAdapter.this.notifyDataSetChanged();
                      }
                  }
              });
              
              break;
      }
    	
    	
    }
    
    /**
     * A null department gives null, and callers turn that into an empty list.
     */
    private ArrayList<Staff> getstaList(Dept department){
    	
    	
    	return department==null?null:department.getSubStaffs();
    }
    
	private ArrayList<Dept> getdepList(Dept department){
    	
    	return department==null?null:department.getSubDept();
    }

    /**
     * Pops the current department and shows its parent, keeping a back row only while the parent
     * is not the starting department. For example, the path [root, A, B] becomes [root, A] and
     * shows A with a back row, and [root, A] becomes [root] with none. This expects at least two
     * entries in depLine, which is the case whenever the back row is visible.
     */
    public void back()
    {
		if(depLine!=null)
		{
			superList.clear();
			depLine.remove(depLine.size()-1);
			
			Dept d=depLine.get(depLine.size()-1);
			
			if(depLine.size()>1)
			{
			  superList.add(d);
			}
				
			depList=getdepList(d);
					
		    staList=getstaList(d);
		    
		    if(depList==null)
	        {
	        	depList=new ArrayList<Dept>();
	        }
	        
	        if(staList==null)
	        {
	        	staList=new ArrayList<Staff>();
	        }

			notifyDataSetChanged();
		}
    }

    /**
     * Pushes d onto the path and lists its children under a back row named after d.
     */
    private void depClick(Dept d)
    {
    	superList.clear();
	    superList.add(d);
	    depLine.add(d);
	    
	    depList=getdepList(d);
	    
	    staList=getstaList(d);
	    
	    if(depList==null)
        {
        	depList=new ArrayList<Dept>();
        }
        
        if(staList==null)
        {
        	staList=new ArrayList<Staff>();
        }
	    
	    SeleStaffAdapter.this.notifyDataSetChanged();
    }

    /**
     * The upload time is the text after the first underscore, ending at the first dot or at the
     * end of the name. For example, "x_1234.jpg" gives 1234. With no underscore, indexOf gives -1
     * and parsing starts at index 0. When parsing fails, the time is left as PicInfo holds it.
     */
    private void setHeadImage(final RoundedImageView face, AvatarImage ai, int position, String senderId) {
        String name = ai.getName();
        if (!StringUtil.isEmpty(name)) {
            int index = name.indexOf(".");
            PicInfo picInfo = new PicInfo();
            picInfo.setPicName(name);
            if (!StringUtil.isEmpty(ai.getFileId())) {
                picInfo.setFileId(ai.getFileId());
            }
            if (index == -1) {
                try {
                    long uploadTime = Long.valueOf(name.substring(name.indexOf("_") + 1, name.length()));
                    picInfo.setUploadTime(uploadTime);
                }
                catch (Exception e) {

                }
            }
            else {
                try {
                    long uploadTime = Long.valueOf(name.substring(name.indexOf("_") + 1, index));
                    picInfo.setUploadTime(uploadTime);
                }
                catch (Exception e) {

                }
            }
            // A zero upload time shows the built-in face osFaceImg[17] as the background instead
            // of loading the image. Otherwise the small version is loaded for this staff ID.
            if (picInfo.getUploadTime() == 0) {
                face.setBackgroundResource(CAMApp.osFaceImg[17]);
            }
            else {
                picInfo.setStaffID(senderId);
                mImageWorker.loadImage(position, picInfo, face, null, "small", null, 5);
            }
        }
        else {
            face.setBackgroundResource(CAMApp.osFaceImg[17]);
        }
    }

	public ArrayList<Staff> getStaffList() {
		return staffList;
	}

	/**
	 * Returns the staff list currently shown, not the full tenant list.
	 */
	public ArrayList<Staff> getStaList() {
		return staList;
	}

	/**
	 * Shows the given staff with no department rows; a back row, if present, stays. The argument
	 * must not be null, because getCount reads its size.
	 */
	public void setStaList(ArrayList<Staff> staList) {
		this.staList = staList;
		depList=new ArrayList<Dept>();
		SeleStaffAdapter.this.notifyDataSetChanged();
	}
	
	/**
	 * Requires a non-empty depLine, which holds whenever the tenant had at least one department at
	 * construction.
	 */
	public void reset()
	{
		// Reloads the lists of the department at the end of the navigation path. Null child
		// lists become empty lists so getCount never sees null.
		staList =getstaList(depLine.get(depLine.size()-1));
		depList=getdepList(depLine.get(depLine.size()-1));
		if(staList==null)
		{
			staList=new ArrayList<Staff>();
		}
		if(depList==null)
		{
			depList=new ArrayList<Dept>();
		}
		SeleStaffAdapter.this.notifyDataSetChanged();
	}
	
	/**
	 * Deselects without calling any callback and redraws the checkboxes.
	 */
	public void removeMemberByBottomGrid(Staff memeber)
	{
		selist.remove(memeber.getId());

        SeleStaffAdapter.this.notifyDataSetChanged();

	}

	/**
	 * Replaces the selection map by reference and redraws so the checkboxes match it.
	 */
	public void setSelist(HashMap<String, Staff> map)
	{
		selist=map;
		SeleStaffAdapter.this.notifyDataSetChanged();
	}
	
	public HashMap<String, Staff> getSelist()
	{
		return selist;
	}
	
	 /**
	  * Returns true only when repeatMap exists, the staff ID is non-empty, and that ID maps to a
	  * non-null entry.
	  */
	 public boolean isRepete(Staff sta)
    {

        if (repeatMap == null || StringUtil.isEmpty(sta.getId()))
        {
            return false;
        }

        Staff s = repeatMap.get(sta.getId());

        if (s == null)
        {
            return false;
        }

        return true;
    }

	
    /**
     * The holders cache the child views that getView finds for each row type, and they are stored
     * as the row's tag.
     */
    class ReturnHolder
    {
        RelativeLayout layout;
        ImageView icon;
        TextView name;
    }

    class DeptView
    {
        RelativeLayout itemLayout;
        TextView name;
        ImageView enter;
    }
    
    class StaffView
    {
        RelativeLayout itemLayout;
        RoundedImageView face;
        RelativeLayout faceLayout;
        TextView name;
        TextView dep;
        ImageView select;
    }

}
