/*
 * Keeps a local SQLite copy of project records, with one database file per group id and one table
 * keyed by projectid. onCreate builds the version-3 schema directly, and onUpgrade brings a
 * version-1 or version-2 table up to it by renaming, recreating and copying. Each public method is
 * synchronized on the helper and runs its work in its own transaction. Any Throwable inside that
 * work is logged under TAG and not rethrown, so writes are left uncommitted and reads return
 * whatever was collected. Both read methods also parse the memo column as JSON to fill a project's
 * code and confidential flag.
 */
package com.cyvonia.cam.android.project.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.project.bean.Project;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The public methods lock on this instance, so they run one at a time only among callers that
 * share the same helper object.
 */
public class ProjectDBHelper extends SQLiteOpenHelper {
	/**
	 * When this exceeds the version stored in the file, SQLiteOpenHelper calls onUpgrade with the
	 * stored value. onUpgrade has cases only for 1 and 2, so raising this needs a matching
	 * migration case.
	 */
	private final static int DBVERSION = 3;
	/**
	 * The constructor prefixes this with the group id: group "g1" opens "g1project.db", and a null
	 * groupId gives "nullproject.db".
	 */
	public final static String DB_SUFFIX = "project.db";
	public final static String PROJECT_INFO_TB = "project";

	public final static String PROJECT_ID = "projectid";
	public final static String PROJECT_NAME = "NAME";
	public final static String RECENTTIME = "recenttime";
	public final static String PHONETIC = "phonetic";
	public final static String WHOLE_SPELL = "wholespell";
	public final static String SIMPLE_SPELL= "simplespell";
	public final static String MANAGE = "manager";
	public final static String MEMO = "memo";

	/**
	 * Reads look each column up by name with getColumnIndex, so the order here need not match the
	 * CREATE statement.
	 */
	private final String[] allColumns = { PROJECT_ID, PROJECT_NAME, RECENTTIME,
			PHONETIC, WHOLE_SPELL, SIMPLE_SPELL,MANAGE,MEMO};

	public final static String TAG = "respone project";

	public ProjectDBHelper(Context context, SQLiteDatabase.CursorFactory factory,String groupId) {
		super(context, groupId+DB_SUFFIX, factory, DBVERSION);
	}

	public ProjectDBHelper(Context context,String groupId) {
		this(context, null,groupId);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only for a new database file. projectid is a TEXT primary key, which lets replace()
		// overwrite a row with the same id. SQLite still allows NULL in a non-INTEGER primary key,
		// so rows with a null id can exist; delEmpty removes them.
		db.execSQL("CREATE table IF NOT EXISTS " + PROJECT_INFO_TB
				+ " (" +

				PROJECT_ID + " TEXT unique PRIMARY KEY, "
				+PROJECT_NAME + " TEXT, "
				+RECENTTIME +" TEXT, "
				+PHONETIC +" TEXT, "
				+WHOLE_SPELL+" TEXT, "
				+SIMPLE_SPELL+" TEXT, "
				+MANAGE+" TEXT, "
				+MEMO+" TEXT"
				
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// newVersion is not consulted, and any other old version leaves the table untouched. Both
		// cases migrate straight to 3; for example, a stored version 2 runs only
		// updateTableFrom2To3.
		switch(oldVersion){
			case 1:
				updateTableFrom1To3(db);
				break;
			case 2:
				updateTableFrom2To3(db);
				break;
		}
	}
	/**
	 * If any step throws, the transaction ends without being marked successful, so none of its
	 * changes are committed.
	 */
	private synchronized void updateTableFrom1To3(SQLiteDatabase db){
		db.beginTransaction();
		try {
			db.execSQL("alter table project rename to temp_project");
			db.execSQL("CREATE table IF NOT EXISTS " + PROJECT_INFO_TB
					+ " (" +
					
					PROJECT_ID + " TEXT unique PRIMARY KEY, "
					+PROJECT_NAME + " TEXT, "
					+RECENTTIME +" TEXT, "
					+PHONETIC +" TEXT, "
					+WHOLE_SPELL+" TEXT, "
					+SIMPLE_SPELL+" TEXT, "
					+MANAGE+" TEXT, "
					+MEMO+" TEXT"
					
					+ ")");
			// An INSERT without a column list needs one value per column. The five '' literals
			// fill phonetic through memo, so select * must supply exactly projectid, NAME and
			// recenttime, in that order.
			db.execSQL("insert into project select *,'','','','','' from temp_project");
			db.execSQL("drop table temp_project");
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		}finally{
			db.endTransaction();
		}
	}
	private synchronized void updateTableFrom2To3(SQLiteDatabase db){
		db.beginTransaction();
		try {
			db.execSQL("alter table project rename to temp_project");
			db.execSQL("CREATE table IF NOT EXISTS " + PROJECT_INFO_TB
					+ " (" +
					
					PROJECT_ID + " TEXT unique PRIMARY KEY, "
					+PROJECT_NAME + " TEXT, "
					+RECENTTIME +" TEXT, "
					+PHONETIC +" TEXT, "
					+WHOLE_SPELL+" TEXT, "
					+SIMPLE_SPELL+" TEXT, "
					+MANAGE+" TEXT, "
					+MEMO+" TEXT"
					
					+ ")");
			// Here only manager and memo get '', so the version-2 table must hold the first six
			// columns in the current order.
			db.execSQL("insert into project select *,'','' from temp_project");
			db.execSQL("drop table temp_project");
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		}finally{
			db.endTransaction();
		}
	}
	/**
	 * Because projectid is unique, replace() deletes any row with that id and inserts the new one,
	 * so every column takes the project's current values, nulls included.
	 */
	public synchronized void replaceProject(Project project) {

		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(PROJECT_ID, project.getId());
			values.put(PROJECT_NAME, project.getName());
			values.put(RECENTTIME, project.getRecentTime());
			values.put(PHONETIC, project.getPhonetic());
			values.put(WHOLE_SPELL, project.getWholeSpell());
			values.put(SIMPLE_SPELL, project.getSimpleSpell());
			values.put(MANAGE, project.manager);
			values.put(MEMO, project.memo);
			db.replace(PROJECT_INFO_TB, null, values);

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		}
		finally{
			db.endTransaction();
		}
	}

	/**
	 * All rows go in one transaction, so if any replace throws, none are kept. A null list throws
	 * inside the try and is only logged, and an empty list commits nothing.
	 */
	public synchronized void replaceProjects(ArrayList<Project> projects) {

		SQLiteDatabase db = getWritableDatabase();

		db.beginTransaction();
		try {
			for (Project project : projects) {
				ContentValues values = new ContentValues();
				values.put(PROJECT_ID, project.getId());
				values.put(PROJECT_NAME, project.getName());
				values.put(RECENTTIME, project.getRecentTime());
				values.put(PHONETIC, project.getPhonetic());
				values.put(WHOLE_SPELL, project.getWholeSpell());
				values.put(SIMPLE_SPELL, project.getSimpleSpell());
				values.put(MANAGE, project.manager);
				values.put(MEMO, project.memo);
				db.replace(PROJECT_INFO_TB, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		}
		finally{
			db.endTransaction();
		}
	}

	public synchronized ArrayList<Project> getProjects() {

		SQLiteDatabase db = getReadableDatabase();

		ArrayList<Project> projects = new ArrayList<Project>();

		db.beginTransaction();
		try {
			// There is no ORDER BY, so rows come back in whatever order SQLite yields.
			Cursor cursor = db.query(PROJECT_INFO_TB, allColumns, null,
					null, null, null, null);

			while (cursor.moveToNext()) {
				Project project = new Project();
				String projectId = cursor.getString(cursor.getColumnIndex(PROJECT_ID));
				// Rows whose id StringUtil.isEmpty rejects are skipped. If an exception stops the
				// loop, the projects added so far are still returned.
				if(StringUtil.isEmpty(projectId)){
					continue;
				}
				project.setId(projectId);
				project.setName(cursor.getString(cursor.getColumnIndex(PROJECT_NAME)));
				project.setPhonetic(cursor.getString(cursor.getColumnIndex(PHONETIC)));
				project.setWholeSpell(cursor.getString(cursor.getColumnIndex(WHOLE_SPELL)));
				project.setSimpleSpell(cursor.getString(cursor.getColumnIndex(SIMPLE_SPELL)));
				// recenttime is a TEXT column read with getLong, which converts the stored value,
				// so the '' written by a migration reads as 0.
				project.setRecentTime(cursor.getLong(cursor.getColumnIndex(RECENTTIME)));
				project.manager = cursor.getString(cursor.getColumnIndex(MANAGE));
				project.memo=cursor.getString(cursor.getColumnIndex(MEMO));
				if(!StringUtil.isEmpty(project.memo)){
					try {
						// For example, memo {"code":"P7","isconfidential":true} sets code "P7" and
						// the flag to true. Missing keys give "" and false, and a memo that isn't
						// JSON leaves both unset.
						JSONObject memo = new JSONObject(project.memo);
						
						project.setCode(memo.optString("code",""));
						project.isConfidential=memo.optBoolean("isconfidential");
					} catch (Exception e) {
						// memo is not valid JSON; code and confidentiality stay unset
					}
				}
				projects.add(project);
			}

			cursor.close();

			db.setTransactionSuccessful();
		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		}
		finally{
			db.endTransaction();
		}

		return projects;
	}

	/**
	 * Returns null when no row matches or the query throws. The WHERE clause uses the unique
	 * projectid, so the loop sees at most one row.
	 */
	public synchronized Project getProjects(String id) {

		SQLiteDatabase db = getReadableDatabase();

		Project project = null;

		db.beginTransaction();
		try {
			Cursor cursor = db.query(PROJECT_INFO_TB, allColumns,
					PROJECT_ID + " =?", new String[]{id}, null,
					null, null);

			while (cursor.moveToNext()) {
				project = new Project();
				String projectId = cursor.getString(cursor.getColumnIndex(PROJECT_ID));
				if(StringUtil.isEmpty(projectId)){
					continue;
				}
				project.setId(projectId);
				project.setName(cursor.getString(cursor.getColumnIndex(PROJECT_NAME)));
				project.setPhonetic(cursor.getString(cursor.getColumnIndex(PHONETIC)));
				project.setWholeSpell(cursor.getString(cursor.getColumnIndex(WHOLE_SPELL)));
				project.setSimpleSpell(cursor.getString(cursor.getColumnIndex(SIMPLE_SPELL)));
				project.setRecentTime(cursor.getLong(cursor.getColumnIndex(RECENTTIME)));
				project.manager = cursor.getString(cursor.getColumnIndex(MANAGE));
				project.memo=cursor.getString(cursor.getColumnIndex(MEMO));
				if(!StringUtil.isEmpty(project.memo)){
					try {
						JSONObject memo = new JSONObject(project.memo);
						
						project.setCode(memo.optString("code",""));
						project.isConfidential=memo.optBoolean("isconfidential");
					} catch (Exception e) {
						// memo is not valid JSON; code and confidentiality stay unset
					}
				}
			}

			cursor.close();
			db.setTransactionSuccessful();

		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		}
		finally{
			db.endTransaction();
		}

		return project;
	}

	/**
	 * Changes only recenttime on an existing row. An unknown id updates zero rows and inserts
	 * nothing.
	 */
	public synchronized void updateRecentTime(String id,long recentTime){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {

			ContentValues cv = new ContentValues();
			cv.put(RECENTTIME, recentTime);
			db.update(PROJECT_INFO_TB, cv, PROJECT_ID + " =?", new String[]{id});
			db.setTransactionSuccessful();

		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		}
		finally{
			db.endTransaction();
		}
	}

	/**
	 * Rewrites only the three spelling columns of each listed project and leaves name, recenttime,
	 * manager and memo as stored. All updates commit together or not at all.
	 */
	public synchronized void updateProject(ArrayList<Project> projects){

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();

		try {
			for (Project project : projects) {
				ContentValues cv = new ContentValues();
				cv.put(PHONETIC, project.getPhonetic());
				cv.put(WHOLE_SPELL, project.getWholeSpell());
				cv.put(SIMPLE_SPELL, project.getSimpleSpell());
				db.update(PROJECT_INFO_TB, cv, PROJECT_ID
						+ " =?", new String[]{project.getId()});
			}
			db.setTransactionSuccessful();

		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		}
		finally{
			db.endTransaction();
		}

	}

	/**
	 * Deletes every id in one transaction, so a failure partway keeps all rows. An id that isn't
	 * in the table is ignored.
	 */
	public synchronized void delProjects(ArrayList<String> ids){

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for(int i=0;i<ids.size();i++){
				db.delete(PROJECT_INFO_TB, PROJECT_ID + " =?", new String[]{ids.get(i)});
			}
			db.setTransactionSuccessful();

		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		}
		finally{
			db.endTransaction();
		}
	}
	public synchronized void delEmpty(){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			// Matches only NULL ids, not ids holding ''.
			db.delete(PROJECT_INFO_TB, PROJECT_ID +" is null", null);
			db.setTransactionSuccessful();
		}catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		}finally{
			db.endTransaction();
		}
	}
	public synchronized void delProject(String id){

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(PROJECT_INFO_TB, PROJECT_ID + " =?",	new String[]{id});
			db.setTransactionSuccessful();

		} catch (Throwable e) {
			CAMLog.v(TAG, e.toString());
		}
		finally{
			db.endTransaction();
		}
	}

}
