/*
 * Holds departments and staff in memory and answers phone book searches against them once loaded.
 * load either starts a database load through SqlLoaderManager, where the department callback
 * starts the staff load, or builds both sets directly from a JSON object; on both paths the staff
 * callback indexes the staff set and reports to the LoadFinishListener given to load. The
 * loadingStaff and loadingDepts flags drive isLoading, and queryDept and queryStaff return null
 * until their set is assigned. The remaining helpers walk the department tree recursively to test
 * membership and count staff below a department.
 */
package com.cyvonia.cam.android.phonebook.query;

import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phonebook.db.SQLExecute;
import com.cyvonia.cam.android.phonebook.loader.DeptLoader;
import com.cyvonia.cam.android.phonebook.loader.SqlLoaderManager;
import com.cyvonia.cam.android.phonebook.loader.StaffLoader;
import com.cyvonia.cam.android.phonebook.model.Department;
import com.cyvonia.cam.android.phonebook.model.DeptSet;
import com.cyvonia.cam.android.phonebook.model.GroupSet;
import com.cyvonia.cam.android.phonebook.model.PhoneBookSet;
import com.cyvonia.cam.android.phonebook.model.Staff;
import com.cyvonia.cam.android.phonebook.model.StaffSet;
import com.cyvonia.cam.android.phonebook.persist.PersistDepts;
import com.cyvonia.cam.android.phonebook.persist.PersistGroups;
import com.cyvonia.cam.android.phonebook.persist.PersistStaffs;
import com.cyvonia.cam.android.phonebook.util.Fail;
import com.cyvonia.cam.android.phonebook.util.PinYin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemoryQueryManager implements IQueryManager{
	
	/**
	 * Keys read from each staff object in loadOwnerStaffs; the department key has the same name as
	 * the id key of department objects.
	 */
	public static final String JK_STAFFNAME = "staffname";
	public static final String JK_STAFFID = "staffid";
	public static final String JK_STAFFDEPT = "deptid";
	public static final String JK_STAFFPHOND = "phonenumber";
	
	public PersistStaffs pStaffs;
	private PersistDepts pDepts;
	private PersistGroups pGroups;
	private SqlLoaderManager loaderMng;
	/**
	 * Both are set together by load; loadingDepts is cleared on department success or failure,
	 * loadingStaff only when a staff set arrives.
	 */
	private boolean loadingStaff=false,loadingDepts=false;
	
	/**
	 * The loader is created and initialised here, before any load call can use it.
	 */
	public MemoryQueryManager(SQLExecute executer) {
		loaderMng = new SqlLoaderManager(executer);
		loaderMng.init();
	}
	
	@Override
	public DeptSet queryDept(String name) {
		return pDepts == null?null:pDepts.getByName(name);
	}
	
	@Override
	public StaffSet queryStaff(String key) {
		if (pStaffs == null){
			return null;
		}
		// The form of the key picks the index: pinyin is reformatted by splitConsecutiveSpell and
		// searched phonetically, digits search by phone, anything else by name.
		if(PinYin.isPinYin(key)){
			String spell=PinYin.splitConsecutiveSpell(key);
			return pStaffs.getByPhonetic(spell);
		}else if(PinYin.isNumber(key)){
			return pStaffs.getByPhone(key);
		}else{
			return pStaffs.getByName(key);
		}
	}

	public StaffSet queryStaffByPhonetic(String phonetic) {
		return pStaffs == null?null:pStaffs.getByPhonetic(phonetic);
	}
	/**
	 * The set itself is returned, so callers record selections directly in this shared instance.
	 */
	private Set<String> selectPhoneSet=new HashSet<String>();
	public Set<String> getSelectPhone(){
		return selectPhoneSet;	
	}
	public StaffSet getAllStaff(){
		return pStaffs.getAll();
	}
	public Department getSingleRoot(){
		return pDepts == null?null:
				pDepts.get(0);
	}
	public DeptSet getAllDept(){
		return pDepts.getSet();
	}
	@Override
	public GroupSet queryGroup(String name) {
		return pGroups == null?null:pGroups.getByName(name);
	}

	/**
	 * Always returns null.
	 */
	@Deprecated
	@Override
	public PhoneBookSet query(String key) {
		return null;
	}
	
	/**
	 * Does nothing; the tenant id is not used.
	 */
	@Override
	public void init(String tenantid) {}
	
	@Override
	public boolean isLoading() {
		return loadingStaff || loadingDepts;
	}
	private LoadFinishListener loadListener;
	/**
	 * Listeners are installed before any load starts so the callbacks can reach them;
	 * ALL_DEPTS_STAFFS_STYLE loads from the database and ignores data, while any other type builds
	 * the sets from data.
	 */
	public void load(LoadFinishListener listener,int phonebookType,JSONObject data){
		this.loadListener = listener;
		loadingStaff = true;
		loadingDepts = true;
		loaderMng.setDeptListener(new DeptLoadListen());
		loaderMng.setStaffListener(new StaffLoadListen());
		
		if(phonebookType == CAMApp.ALL_DEPTS_STAFFS_STYLE){
			loaderMng.loadDepts();
		} else {
			loadOwnerStaffs(data);
		}
		
	}
	
	public void loadOwnerStaffs(JSONObject data){
		
		// Reports through StaffLoadListen, which forwards to the loadListener stored by load.
		JSONArray staffs =  data.optJSONArray("staffs");
		StaffLoadListen listener = new StaffLoadListen();
		// pDepts is set and loadingDepts cleared on this path once the depts array has been read.
		if(staffs == null || data.optJSONArray("depts") == null){
			listener.failed(new Fail());
			return;
		}
		// Departments are built first so each staff's deptid can be resolved through findById.
		DeptSet depts = deptArray2DeptSet(data.optJSONArray("depts"));
		pDepts = new PersistDepts(depts);
		pDepts.createIndex4name();
		loadingDepts = false;
		StaffSet mStaffSet = new StaffSet ();
		for(int i = 0 ;i < staffs.length(); i++){
			JSONObject obj;
			try {
				obj = (JSONObject)staffs.get(i);
				String id = obj.optString(MemoryQueryManager.JK_STAFFID);
				String name = obj.optString(MemoryQueryManager.JK_STAFFNAME);
				String phone = obj.optString(MemoryQueryManager.JK_STAFFPHOND);
				String deptid = obj.optString(JK_STAFFDEPT);
				Department dept = depts.findById(deptid);
				Staff staff = new Staff();
				staff.setName(name);
				staff.setDept(dept);
				staff.setId(id);
				staff.setPhone(phone);
				mStaffSet.add(staff);
			} catch (JSONException e) {
			}
		}
		// The sorted set goes through the same success callback as a database load, which builds
		// the name and phonetic indexes.
		PersistStaffs mPersistStaffs = new PersistStaffs(mStaffSet);
		mPersistStaffs.sort();
		listener.success(mPersistStaffs);
	}
	
	/**
	 * Entries getJSONObject cannot read are logged and skipped; fields are read with optString, so
	 * absent ones take its default.
	 */
	private DeptSet deptArray2DeptSet( JSONArray deptArray ) 
	{
        DeptSet mDeptSet = new DeptSet();

        for ( int i = 0; i < deptArray.length(); i++ ) 
        {
        	JSONObject deptJsonObject = null;
            try 
            {
                deptJsonObject = deptArray.getJSONObject( i );
            } 
            catch ( JSONException e ) 
            {
            	e.printStackTrace();
            }
            if ( deptJsonObject != null ) 
            {
                Department mDepartment = new Department( deptJsonObject.optString( "deptid" ), deptJsonObject.optString( "deptname" ), 
                		deptJsonObject.optString( "superid" ) );
                mDeptSet.add( mDepartment );
            }
        }
        return mDeptSet;
    }

	public interface LoadFinishListener{
		void success();
		void fail(Fail err);
	}

	class DeptLoadListen implements DeptLoader.DeptLoadListener{
		@Override
		public void success(PersistDepts set) {
			pDepts = set;
			pDepts.createIndex4name();
			loaderMng.setDeptSet(set);
			loadingDepts = false;
			loaderMng.loadStaffs();
		}

		@Override
		public void failed(Fail err) {
			loadingDepts = false;
			loadListener.fail(err);
		}
	}

	class StaffLoadListen implements StaffLoader.StaffLoadListener{
		@Override
		public void success(PersistStaffs set) {
			pStaffs = set;
			pStaffs.createIndex4Name();
			pStaffs.createIndex4Phonetic();
			
			MemoryQueryManager.this.loadingStaff = false;
			loadListener.success();
		}

		@Override
		public void failed(Fail err) {
			loadListener.fail(err);
		}
	}
	
	public int staffSize(){
		return pStaffs.size();
	}
	
	public int deptSize(){
		return pDepts.size();
	}
	
	/**
	 * True only when more than one root department exists.
	 */
	public boolean isMultiRoots() {
		return pDepts != null && pDepts.getRootSize() >1;
	}
	
	public ArrayList<Department> getDeptRoots(){
		return pDepts.getRoots();
	}

	public ArrayList<Staff> getDirectSubStaff(Department dept){
		return pStaffs.getByDept(dept).getALL();
	}
	
	public void setStaffsAllCancel(){
		ArrayList<Staff> staffList = pStaffs.getAll().getALL();
		for(int i =0 ; i<staffList.size();i++){
			staffList.get(i).setSelected(false);
		}
	}
	
	/**
	 * Compares the staff's department id with the ids of dept and all its descendants, e.g. A with
	 * child B and grandchild C gives [B, C, A].
	 */
	public boolean isStaffBelongDept(Department dept,Staff staff) {
		ArrayList<String> deptIDs = getAllDeptIDBelong(dept);
		deptIDs.add(dept.getId());
		for(int i = 0 ; i<deptIDs.size() ; i++){
			if(staff.getDept().getId().equals(deptIDs.get(i))){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Depth-first: each child id is added before the ids beneath it.
	 */
	private ArrayList<String> getAllDeptIDBelong(Department dept){
		ArrayList<String> ids = new ArrayList<String>();
		for(int i =0; i< dept.getDirectSubDepts().size(); i++){
			Department tempDepartment = (Department) dept.getDirectSubDepts().get(i);
			ids.add(tempDepartment.getId());
			if(tempDepartment!=null&&tempDepartment.getDirectSubDepts().size()>0){
				ids.addAll(getAllDeptIDBelong(tempDepartment));
			}
		}
		return ids;
	}
	
	/**
	 * Total = staff directly in dept plus staff in every descendant.
	 */
	private int getSubStaffCount(Department dept) {
		return getSubDeptStaffCount(dept) + getDirectSubStaff(dept).size();
	}
	
	/**
	 * Example: children B with 2 staff and C with 1, where B has a child D with 4, gives 2 + 4 + 1
	 * = 7.
	 */
	private int getSubDeptStaffCount(Department dept) {
		int staffCount = 0;
		for(int i =0; i< dept.getDirectSubDepts().size(); i++){
			Department tempDepartment = (Department) dept.getDirectSubDepts().get(i);
			staffCount += getDirectSubStaff(tempDepartment).size();
			if(tempDepartment!=null&&tempDepartment.getDirectSubDepts().size()>0){
				staffCount += getSubDeptStaffCount(tempDepartment);
			}
		}
		return staffCount;
	}
	
	/**
	 * Counts line up by index with deptList; a null list yields an empty one.
	 */
	public ArrayList<Integer> getDeptlistStaffCount(ArrayList<Department> deptList) {
		ArrayList<Integer> staffCounts;
		if (deptList != null) {
			staffCounts = new ArrayList<Integer>(deptList.size());
			for(int i = 0; i < deptList.size(); i++) {
				staffCounts.add(getSubStaffCount(deptList.get(i)));
			}
		} else {
			staffCounts = new ArrayList<Integer>(0);
		}
		
		return staffCounts;	
	}

}
