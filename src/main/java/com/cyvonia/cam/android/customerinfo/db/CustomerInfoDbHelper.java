/*
 * Stores customer records for one country in a local SQLite database and converts between table
 * rows and CustomerBean objects. The constructor picks the database file from a country prefix.
 * The framework then calls onCreate for a new file, or onUpgrade to walk an older layout up to
 * version 4 through chained table rebuilds. Writers flatten each bean into one row keyed by
 * customer id, joining phones with commas and storing fax, location, allocations and picture ids
 * as text; readers reverse this by splitting phones, parsing fax and picture ids as JSON and
 * handing location and allocations to ParseUtil. The data methods are synchronized on the helper,
 * and all but delete() log and swallow failures, so callers get null, a partial list or 0 rather
 * than an exception.
 */
package com.cyvonia.cam.android.customerinfo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.cam.android.communication.bean.Tel;
import com.cyvonia.cam.android.customerinfo.bean.CustomerBean;
import com.cyvonia.cam.android.customerinfo.util.ParseUtil;
import com.cyvonia.cam.android.phone.CAMApp;
import com.cyvonia.cam.android.phone.uploadphoto.util.StringUtil;
import com.cyvonia.cam.android.phone.util.CAMLog;
import com.cyvonia.cam.android.phone.util.fileupload.PhotoTransfer;
import com.cyvonia.cam.android.phone.util.fileupload.PicInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerInfoDbHelper extends SQLiteOpenHelper {

    /**
     * Appended to the country string passed to the constructor to form the database file name, so
     * each country gets its own file; for example country "cn" opens "cncustomer.db".
     */
    public static final String DB_SUFFIX = "customer.db";

    /**
     * Column names of the customer table. Every column is declared TEXT, so numeric fields are
     * read back through SQLite's conversion of the stored text.
     */
    public static final String CUSTOMERID = "customerid";
    public static final String NAME = "name";
    public static final String STATE = "state";
    public static final String TYPE = "type";
    public static final String PHONE = "phone";
    public static final String FAX = "fax";
    public static final String ZIPCODE = "zipcode";
    public static final String EMAIL = "email";
    public static final String WEBSITE = "website";
    public static final String LOCATION = "location";
    public static final String ADDRESS = "address";
    public static final String SCALE = "scale";
    public static final String NATURE = "nature";
    public static final String INDUSTRY = "industry";
    public static final String VERSION = "version";
    public static final String REMARK = "remark";
    public static final String ATTENTION = "attention";
    public static final String ALLOCATIONS = "allocations";
    public static final String DIRECTOR = "director";
    public static final String MEMO = "memo";
    public static final String CREATETIME = "createtime";
    public final static String PHONETIC = "phonetic";
    public final static String WHOLE_SPELL = "wholespell";
    public final static String SIMPLE_SPELL = "simplespell";
    public final static String PICIDS = "picids";

    /**
     * The upgrade steps and delete() write the table name literally as customer in their SQL, so
     * changing this constant alone would not reach them.
     */
    public static final String CUSTOMER_INFO_TB = "customer";

    public static final String TAG = "CustomerInfoDbHelper";

    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes the framework call onUpgrade
     * with the old value, so each bump needs a matching case and rebuild step there.
     */
    private static final int DBVERSION = 4;

    /** The columns shared by every layout from version 2 on, listed by name for upgrade copies. */
    private static final String COPY_COLUMNS = CUSTOMERID + ", " + NAME + ", " + STATE + ", "
            + TYPE + ", " + PHONE + ", " + FAX + ", " + ZIPCODE + ", " + EMAIL + ", " + WEBSITE
            + ", " + LOCATION + ", " + ADDRESS + ", " + SCALE + ", " + NATURE + ", " + INDUSTRY
            + ", " + ALLOCATIONS + ", " + REMARK + ", " + ATTENTION + ", " + CREATETIME + ", "
            + VERSION + ", " + MEMO;

    /**
     * Projection used by the bean readers. Values are looked up by name with getColumnIndex, so
     * this order need not match the table's column order, but every name must exist in the table
     * or the query throws.
     */
    private final String[] allColumns = { CUSTOMERID, NAME, STATE, TYPE, PHONE,
            FAX, ZIPCODE, EMAIL, WEBSITE, LOCATION, ADDRESS, SCALE, NATURE,
            INDUSTRY, ALLOCATIONS, REMARK, ATTENTION, CREATETIME, VERSION,
            MEMO,PHONETIC,WHOLE_SPELL,SIMPLE_SPELL,PICIDS };

    /**
     * Opens the file named country + DB_SUFFIX at DBVERSION with an optional cursor factory;
     * SQLiteOpenHelper opens or creates it only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public CustomerInfoDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
            String country) {
        super(context, country + DB_SUFFIX, factory, DBVERSION);

    }

    /**
     * Convenience form that passes null, so the default cursor factory is used.
     */
    public CustomerInfoDbHelper(Context context,String country) {
        this(context, null,country);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only when the database file is new and builds the version 4 layout directly, so a
        // fresh install never passes through the upgrade steps. The column set must stay identical
        // to the one built by updateTableFrom3To4, since fresh and upgraded databases are read by
        // the same queries.
        db.execSQL("CREATE table IF NOT EXISTS "
                + CUSTOMER_INFO_TB
                + " ("
                + CUSTOMERID
                + " TEXT unique PRIMARY KEY, "
                + NAME
                + " TEXT, "
                + STATE
                + " TEXT, "
                + PHONETIC
                + " TEXT, "
                + WHOLE_SPELL
                + " TEXT, "
                + SIMPLE_SPELL
                + " TEXT, "
                + TYPE
                + " TEXT, "
                + PHONE
                + " TEXT, "
                + FAX
                + " TEXT, "
                + ZIPCODE
                + " TEXT, "
                + EMAIL
                + " TEXT, "
                + WEBSITE
                + " TEXT, "
                + LOCATION
                + " TEXT, "
                + ADDRESS
                + " TEXT, "
                + SCALE
                + " TEXT, "
                + NATURE
                + " TEXT, "
                + INDUSTRY
                + " TEXT, "
                + ALLOCATIONS
                + " TEXT, "
                + REMARK
                + " TEXT, "
                + ATTENTION
                + " TEXT, "
                + CREATETIME
                + " TEXT, "
                + VERSION
                + " TEXT, "
                + MEMO + " TEXT,"+PICIDS+" TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases have no break, so an old version runs every later step in order: from 1 the
        // table is rebuilt three times (1 to 2, 2 to 3, 3 to 4), from 3 only once. newVersion is
        // not consulted; the steps always end at the version 4 layout, and an oldVersion outside 1
        // to 3 does nothing.
        switch (oldVersion) {
            case 1:
                updateTableFrom1To2(db);
            case 2:
                updateTableFrom2To3(db);
            case 3:
                updateTableFrom3To4(db);
            default:
                break;
        }
    }

    /**
     * Rebuilds the table in the version 2 layout, which adds the three spelling columns to the
     * existing ones.
     */
    private synchronized void updateTableFrom1To2(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // Renaming first frees the name customer; otherwise the CREATE ... IF NOT EXISTS below
            // would find the old table and do nothing.
            db.execSQL("alter table customer rename to temp_customer");
            // Version 2 layout: the twenty shared columns plus phonetic, wholespell and
            // simplespell, with version and memo placed before createtime.
            db.execSQL("CREATE table IF NOT EXISTS " + CUSTOMER_INFO_TB
                    + " (" + CUSTOMERID + " TEXT unique PRIMARY KEY, " + NAME
                    + " TEXT, " + STATE + " TEXT, " + TYPE + " TEXT, " + PHONE
                    + " TEXT, " + FAX + " TEXT, " + ZIPCODE + " TEXT, " + EMAIL
                    + " TEXT, " + WEBSITE + " TEXT, " + LOCATION + " TEXT, "
                    + ADDRESS + " TEXT, " + SCALE + " TEXT, " + NATURE
                    + " TEXT, " + INDUSTRY + " TEXT, " + ALLOCATIONS
                    + " TEXT, " + REMARK + " TEXT, " + ATTENTION + " TEXT, "
                    + VERSION + " TEXT, " + MEMO + " TEXT, " + CREATETIME
                    + " TEXT, " + PHONETIC + " TEXT, " + WHOLE_SPELL
                    + " TEXT, " + SIMPLE_SPELL + " TEXT" + ")");
            // The copy is positional: each old row is taken with * and four empty strings are
            // appended. The old table's column count plus four must therefore equal the 23 columns
            // created above, in the same order.
            db.execSQL("insert into customer select *,'','','','' from temp_customer");
            db.execSQL("drop table temp_customer");
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // A failure is only logged and setTransactionSuccessful is skipped, so this
            // transaction is not committed and onUpgrade goes on to the next step instead of
            // throwing.
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Rebuilds the table in the version 3 layout. Unlike the previous step the copy names its
     * columns, so it does not depend on the old table's column order.
     */
    private synchronized void updateTableFrom2To3(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("alter table customer rename to temp_customer");
            db.execSQL("CREATE table IF NOT EXISTS "
                    + CUSTOMER_INFO_TB
                    + " ("
                    + CUSTOMERID
                    + " TEXT unique PRIMARY KEY, "
                    + NAME
                    + " TEXT, "
                    + STATE
                    + " TEXT, "
                    + TYPE
                    + " TEXT, "
                    + PHONE
                    + " TEXT, "
                    + FAX
                    + " TEXT, "
                    + ZIPCODE
                    + " TEXT, "
                    + EMAIL
                    + " TEXT, "
                    + WEBSITE
                    + " TEXT, "
                    + LOCATION
                    + " TEXT, "
                    + ADDRESS
                    + " TEXT, "
                    + SCALE
                    + " TEXT, "
                    + NATURE
                    + " TEXT, "
                    + INDUSTRY
                    + " TEXT, "
                    + ALLOCATIONS
                    + " TEXT, "
                    + REMARK
                    + " TEXT, "
                    + ATTENTION
                    + " TEXT, "
                    + CREATETIME
                    + " TEXT, "
                    + VERSION
                    + " TEXT, "
                    + MEMO
                    + " TEXT, "
                    + PHONETIC
                    + " TEXT, "
                    + WHOLE_SPELL
                    + " TEXT, "
                    + SIMPLE_SPELL + " TEXT" + ")");
            // The twenty shared columns are copied by name, and phonetic, wholespell and
            // simplespell are set to empty strings whatever the old table held in them.
            db.execSQL("insert into customer (" + COPY_COLUMNS + ", " + PHONETIC + ", "
                    + WHOLE_SPELL + ", " + SIMPLE_SPELL + ") select " + COPY_COLUMNS
                    + ",'','','' from temp_customer");
            db.execSQL("drop table temp_customer");
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }
    /**
     * Rebuilds the table in the version 4 layout, which adds picids and moves the spelling columns
     * next to state.
     */
    private synchronized void updateTableFrom3To4(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("alter table customer rename to temp_customer");
            db.execSQL("CREATE table IF NOT EXISTS "
                    + CUSTOMER_INFO_TB
                    + " ("
                    + CUSTOMERID
                    + " TEXT unique PRIMARY KEY, "
                    + NAME
                    + " TEXT, "
                    + STATE
                    + " TEXT, "
                    + PHONETIC
                    + " TEXT, "
                    + WHOLE_SPELL
                    + " TEXT, "
                    + SIMPLE_SPELL
                    + " TEXT, "
                    + TYPE
                    + " TEXT, "
                    + PHONE
                    + " TEXT, "
                    + FAX
                    + " TEXT, "
                    + ZIPCODE
                    + " TEXT, "
                    + EMAIL
                    + " TEXT, "
                    + WEBSITE
                    + " TEXT, "
                    + LOCATION
                    + " TEXT, "
                    + ADDRESS
                    + " TEXT, "
                    + SCALE
                    + " TEXT, "
                    + NATURE
                    + " TEXT, "
                    + INDUSTRY
                    + " TEXT, "
                    + ALLOCATIONS
                    + " TEXT, "
                    + REMARK
                    + " TEXT, "
                    + ATTENTION
                    + " TEXT, "
                    + CREATETIME
                    + " TEXT, "
                    + VERSION
                    + " TEXT, "
                    + MEMO + " TEXT,"+PICIDS+" TEXT" + ")");
            // Copies the shared columns and the three spellings by name, so existing rows keep
            // their spellings. Every row starts with an empty picids string.
            db.execSQL("insert into customer (" + COPY_COLUMNS + ", " + PHONETIC + ", "
                    + WHOLE_SPELL + ", " + SIMPLE_SPELL + ", " + PICIDS + ") select "
                    + COPY_COLUMNS + ", " + PHONETIC + ", " + WHOLE_SPELL + ", " + SIMPLE_SPELL
                    + ",'' from temp_customer");
            db.execSQL("drop table temp_customer");
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.e(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes one customer as a single row, inserting it or replacing an existing row that has the
     * same customerid.
     */
    public synchronized void replaceCustomer(CustomerBean bean) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(CUSTOMERID, bean.getCustomerid());
            values.put(NAME, bean.getName());
            values.put(PHONETIC, bean.getPhonetic());
            values.put(WHOLE_SPELL, bean.getWholeSpell());
            values.put(SIMPLE_SPELL, bean.getSimpleSpell());
            values.put(STATE, bean.getState());
            values.put(TYPE, bean.getType());

            //多个电话以逗号拼接后存储
            ArrayList<String> phones = bean.getPhoneList();
            // The main phone comes first and each extra phone follows a comma; for example main
            // "111" with extras ["222","333"] stores "111,222,333", which the readers split back
            // into the main phone and a two-item list.
            String phone = bean.getPhone();
            if (phones != null && phones.size() > 0) {
                for (int i = 0; i < phones.size(); i++) {
                    phone += "," + phones.get(i);
                }
            }
            values.put(PHONE, phone);

            // The readers parse this column as a JSON object with keys c_code, a_code, number and
            // extension, so the text produced from the Tel object must keep that form or the fax
            // reads back as null.
            if(bean.getFax()!=null){
                values.put(FAX, bean.getFax().toString());
            }
            values.put(ZIPCODE, bean.getZipcode());
            values.put(EMAIL, bean.getEmail());
            values.put(WEBSITE, bean.getWebsite());
            // Fax and location are only put when present. Because replace removes the old row
            // before inserting, an absent value leaves the column NULL rather than keeping an
            // earlier value.
            if(bean.getLocation()!=null){
                values.put(LOCATION, bean.getLocation().toString());
            }
            values.put(ADDRESS, bean.getAddress());
            values.put(SCALE, bean.getScale());
            values.put(NATURE, bean.getNature());
            values.put(INDUSTRY, bean.getIndustry());
            values.put(ALLOCATIONS, bean.getAllocationsString());
            values.put(REMARK, bean.getRemark());
            values.put(ATTENTION, bean.getAttention());
            values.put(CREATETIME, bean.getCreateTime());
            values.put(VERSION, bean.getVersion());
            values.put(MEMO, bean.getMemo());
            values.put(PICIDS, bean.picids);
            // replace maps to SQLite INSERT OR REPLACE; the unique primary key on customerid is
            // what makes a second write for the same id overwrite the row instead of adding one.
            db.replace(CUSTOMER_INFO_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // Any failure, including a null bean, is logged and the transaction ends without
            // commit, so nothing is written and the caller is not told.
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Uses the same row mapping as replaceCustomer for each bean inside one transaction, so the
     * batch is committed together or, if any bean throws, not at all. A null list also throws
     * inside the try and is only logged.
     */
    public synchronized void replaceCustomers(ArrayList<CustomerBean> beans) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (CustomerBean bean : beans) {
                ContentValues values = new ContentValues();
                values.put(CUSTOMERID, bean.getCustomerid());
                values.put(NAME, bean.getName());
                values.put(PHONETIC, bean.getPhonetic());
                values.put(WHOLE_SPELL, bean.getWholeSpell());
                values.put(SIMPLE_SPELL, bean.getSimpleSpell());
                values.put(STATE, bean.getState());
                values.put(TYPE, bean.getType());
                //多个电话以逗号拼接后存储
                ArrayList<String> phones = bean.getPhoneList();
                String phone = bean.getPhone();
                if (phones != null && phones.size() > 0) {
                    for (int i = 0; i < phones.size(); i++) {
                        phone += "," + phones.get(i);
                    }
                }
                values.put(PHONE, phone);

                if(bean.getFax()!=null){
                    values.put(FAX, bean.getFax().toString());
                }
                values.put(ZIPCODE, bean.getZipcode());
                values.put(EMAIL, bean.getEmail());
                values.put(WEBSITE, bean.getWebsite());
                if(bean.getLocation()!=null){
                    values.put(LOCATION, bean.getLocation().toString());
                }
                values.put(ADDRESS, bean.getAddress());
                values.put(SCALE, bean.getScale());
                values.put(NATURE, bean.getNature());
                values.put(INDUSTRY, bean.getIndustry());
                values.put(ALLOCATIONS, bean.getAllocationsString());
                values.put(REMARK, bean.getRemark());
                values.put(ATTENTION, bean.getAttention());
                values.put(CREATETIME, bean.getCreateTime());
                values.put(VERSION, bean.getVersion());
                values.put(MEMO, bean.getMemo());
                values.put(PICIDS, bean.picids);
                // If a customerid appears twice in the list, the later bean's values are the ones
                // left in the table.
                db.replace(CUSTOMER_INFO_TB, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Looks up one customer by id and rebuilds the bean from its row. It returns null when no row
     * matches or when the query fails before a row is read.
     */
    public synchronized CustomerBean getCustomerById(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The read runs inside a transaction, and marking it successful at the end commits nothing
        // because nothing is written.
        db.beginTransaction();
        CustomerBean bean = null;
        try {
            Cursor cursor = db.query(CUSTOMER_INFO_TB, allColumns,
                    CUSTOMERID + " =?", new String[] { id }, null, null, null);
            // customerid is the primary key, so at most one row comes back and the loop runs once
            // or not at all.
            while (cursor.moveToNext()) {
                bean = new CustomerBean();
                bean.setCustomerid(cursor.getString(cursor
                        .getColumnIndex(CUSTOMERID)));
                String phonetic = cursor.getString(cursor
                        .getColumnIndex(PHONETIC));
                // A non-empty stored phonetic means the spellings were saved with the row. They
                // are then restored as stored and the two-argument setName is called with false;
                // otherwise only the one-argument setName is called.
                if(phonetic != null && !phonetic.equals("")){
                    bean.setPhonetic(phonetic);
                    bean.setName(cursor.getString(cursor.getColumnIndex(NAME)),false);
                    bean.setWholeSpell(cursor.getString(cursor.getColumnIndex(WHOLE_SPELL)));
                    bean.setSimpleSpell(cursor.getString(cursor.getColumnIndex(SIMPLE_SPELL)));
                }else{
                    bean.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                }
                // STATE is a TEXT column; getInt relies on SQLite converting the stored text, so
                // "2" reads back as 2 and non-numeric text reads as 0.
                bean.setState(cursor.getInt(cursor.getColumnIndex(STATE)));
                bean.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));

                //多个电话以逗号分隔存储，第一个为主电话
                String phone = cursor.getString(cursor.getColumnIndex(PHONE));
                // A null or empty phone is passed through unchanged and no extra-phone list is
                // set.
                if (StringUtil.isEmpty(phone)) {
                    bean.setPhone(phone);
                } else {
                    // split drops trailing empty pieces, so "111," yields just ["111"] and takes
                    // the single-phone branch, while "111,222,333" gives main "111" and extras
                    // ["222","333"].
                    String[] phones = phone.split(",");
                    if (phones.length == 1) {
                        bean.setPhone(phones[0]);
                    } else {
                        bean.setPhone(phones[0]);
                        ArrayList<String> phoneList = new ArrayList<String>();
                        for (int i = 1; i < phones.length; i++) {
                            phoneList.add(phones[i]);
                        }
                        bean.setPhoneList(phoneList);
                    }
                }
                String fax = cursor.getString(cursor.getColumnIndex(FAX));
                // A fax that is not valid JSON leaves the bean's fax null instead of failing the
                // whole read. Missing keys become empty strings through optString.
                if (!StringUtil.isEmpty(fax)) {
                    try {
                        JSONObject jsonFax = new JSONObject(fax);
                        Tel tel = new Tel();
                        tel.setCountryCode(jsonFax.optString("c_code"));
                        tel.setAreaCode(jsonFax.optString("a_code"));
                        tel.setNumber(jsonFax.optString("number"));
                        tel.setExtension(jsonFax.optString("extension"));
                        bean.setFax(tel);
                    } catch (Exception e) {
                        bean.setFax(null);
                    }

                }
                bean.setZipcode(cursor.getString(cursor.getColumnIndex(ZIPCODE)));
                bean.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
                bean.setWebsite(cursor.getString(cursor
                        .getColumnIndex(WEBSITE)));
                bean.setLocation(ParseUtil.getChatLocation(cursor
                        .getString(cursor.getColumnIndex(LOCATION))));
                bean.setAddress(cursor.getString(cursor
                        .getColumnIndex(ADDRESS)));
                // Scale, nature, industry and attention are read as ints from TEXT columns, using
                // the same conversion as state.
                bean.setScale(cursor.getInt(cursor.getColumnIndex(SCALE)));
                bean.setNature(cursor.getInt(cursor.getColumnIndex(NATURE)));
                bean.setIndustry(cursor.getInt(cursor.getColumnIndex(INDUSTRY)));
                bean.setAllocations(ParseUtil.getAllocationList(cursor
                        .getString(cursor.getColumnIndex(ALLOCATIONS))));
                bean.setRemark(cursor.getString(cursor
                        .getColumnIndex(REMARK)));
                bean.setAttention(cursor.getInt(cursor
                        .getColumnIndex(ATTENTION)));
                // createtime and version are read as long, so stored text such as "1500" becomes
                // 1500.
                bean.setCreateTime(cursor.getLong(cursor
                        .getColumnIndex(CREATETIME)));
                bean.setVersion(cursor.getLong(cursor
                        .getColumnIndex(VERSION)));
                bean.setMemo(cursor.getString(cursor
                        .getColumnIndex(MEMO)));
                // The raw picids text is kept on the bean in addition to the PicInfo list built
                // from it.
                bean.picids = cursor.getString(cursor
                        .getColumnIndex(PICIDS));
                // picids holds a JSON array of file ids. Each id becomes a PicInfo tied to this
                // customer, named through PhotoTransfer and marked with progress 100; for example
                // ["a","b"] gives two entries with file ids "a" and "b".
                if(!StringUtil.isEmpty(bean.picids)){
                   // Unlike fax, a malformed picids array is not caught here. The JSONException
                   // reaches the outer catch, so the method returns the bean filled up to this
                   // point with no pics list.
                   JSONArray array = new JSONArray(bean.picids);
                   if(array!=null&&array.length()>0){
                       ArrayList<PicInfo> infos = new ArrayList<PicInfo>();
                       PicInfo info;
                       for(int i=0;i<array.length();i++){
                           info = new PicInfo();
                           info.setFileId(array.optString(i));
                           info.setRecordId(bean.getCustomerid());
                           info.setPicName(PhotoTransfer.getCamSuffixPicName(array.optString(i)));
                           info.setUpload_progress(100);
                           infos.add(info);
                       }
                       bean.pics = infos;
                   }
                }

            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return bean;
    }

    /**
     * Reads every customer row into beans and, as a side effect, rebuilds the application's
     * id-to-name map.
     */
    public synchronized ArrayList<CustomerBean> getCustomerBeans() {
        HashMap<String, String> customerMap = new HashMap<String, String>();
        // The new map is installed before the query runs and filled as rows are read. The app's
        // previous map is therefore dropped at once, and if reading fails the app keeps only the
        // entries added before the failure.
        CAMApp.getInstance().setCustomerMap(customerMap);

        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<CustomerBean> beans = new ArrayList<CustomerBean>();
        db.beginTransaction();
        try {
            Cursor cursor = db.query(CUSTOMER_INFO_TB, allColumns, null, null,
                    null, null, null);
            while (cursor.moveToNext()) {
                CustomerBean bean = new CustomerBean();
                bean.setCustomerid(cursor.getString(cursor
                        .getColumnIndex(CUSTOMERID)));
                String phonetic = cursor.getString(cursor
                        .getColumnIndex(PHONETIC));
                if(phonetic != null && !phonetic.equals("")){
                    bean.setPhonetic(phonetic);
                    bean.setName(cursor.getString(cursor.getColumnIndex(NAME)),false);
                    bean.setWholeSpell(cursor.getString(cursor.getColumnIndex(WHOLE_SPELL)));
                    bean.setSimpleSpell(cursor.getString(cursor.getColumnIndex(SIMPLE_SPELL)));
                }else{
                    bean.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                }
                bean.setState(cursor.getInt(cursor.getColumnIndex(STATE)));
                bean.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));

                //多个电话以逗号分隔存储，第一个为主电话
                String phone = cursor.getString(cursor.getColumnIndex(PHONE));
                if (StringUtil.isEmpty(phone)) {
                    bean.setPhone(phone);
                } else {
                    String[] phones = phone.split(",");
                    if (phones.length == 1) {
                        bean.setPhone(phones[0]);
                    } else {
                        bean.setPhone(phones[0]);
                        ArrayList<String> phoneList = new ArrayList<String>();
                        for (int i = 1; i < phones.length; i++) {
                            phoneList.add(phones[i]);
                        }
                        bean.setPhoneList(phoneList);
                    }
                }
                String fax = cursor.getString(cursor.getColumnIndex(FAX));
                if (!StringUtil.isEmpty(fax)) {
                    try {
                        JSONObject jsonFax = new JSONObject(fax);
                        Tel tel = new Tel();
                        tel.setCountryCode(jsonFax.optString("c_code"));
                        tel.setAreaCode(jsonFax.optString("a_code"));
                        tel.setNumber(jsonFax.optString("number"));
                        tel.setExtension(jsonFax.optString("extension"));
                        bean.setFax(tel);
                    } catch (Exception e) {
                        bean.setFax(null);
                    }

                }
                bean.setZipcode(cursor.getString(cursor.getColumnIndex(ZIPCODE)));
                bean.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
                bean.setWebsite(cursor.getString(cursor
                        .getColumnIndex(WEBSITE)));
                bean.setLocation(ParseUtil.getChatLocation(cursor
                        .getString(cursor.getColumnIndex(LOCATION))));
                bean.setAddress(cursor.getString(cursor
                        .getColumnIndex(ADDRESS)));
                bean.setScale(cursor.getInt(cursor.getColumnIndex(SCALE)));
                bean.setNature(cursor.getInt(cursor.getColumnIndex(NATURE)));
                bean.setIndustry(cursor.getInt(cursor.getColumnIndex(INDUSTRY)));
                bean.setAllocations(ParseUtil.getAllocationList(cursor
                        .getString(cursor.getColumnIndex(ALLOCATIONS))));
                bean.setRemark(cursor.getString(cursor
                        .getColumnIndex(REMARK)));
                bean.setAttention(cursor.getInt(cursor
                        .getColumnIndex(ATTENTION)));
                bean.setCreateTime(cursor.getLong(cursor
                        .getColumnIndex(CREATETIME)));
                bean.setVersion(cursor.getLong(cursor
                        .getColumnIndex(VERSION)));
                bean.setMemo(cursor.getString(cursor
                        .getColumnIndex(MEMO)));
                bean.picids = cursor.getString(cursor
                        .getColumnIndex(PICIDS));
                if(!StringUtil.isEmpty(bean.picids)){
                    // A malformed picids array ends the whole loop: the current bean is neither
                    // mapped nor added, and the returned list holds only the rows read before it.
                    JSONArray array = new JSONArray(bean.picids);
                    if(array!=null&&array.length()>0){
                        ArrayList<PicInfo> infos = new ArrayList<PicInfo>();
                        PicInfo info;
                        for(int i=0;i<array.length();i++){
                            info = new PicInfo();
                            info.setFileId(array.optString(i));
                            info.setRecordId(bean.getCustomerid());
                            info.setPicName(PhotoTransfer.getCamSuffixPicName(array.optString(i)));
                            info.setUpload_progress(100);
                            infos.add(info);
                        }
                        bean.pics = infos;
                    }
                }

                // Keys come from the primary key, so each customer appears once, mapped to the
                // name set on the bean above.
                customerMap.put(bean.getCustomerid(), bean.getName());
                beans.add(bean);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return beans;
    }

    /**
     * Uses the same row mapping as getCustomerBeans, limited to one type, and does not touch the
     * application map.
     */
    public synchronized ArrayList<CustomerBean> getCustomerBeansByType(int type) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<CustomerBean> beans = new ArrayList<CustomerBean>();
        db.beginTransaction();
        try {
            // type is an int concatenated into the WHERE clause, so no quoting is needed; SQLite
            // applies the column's TEXT affinity to the literal, so type 3 matches a stored "3".
            Cursor cursor = db.query(CUSTOMER_INFO_TB, allColumns, TYPE + "="
                    + type, null, null, null, null);
            while (cursor.moveToNext()) {
                CustomerBean bean = new CustomerBean();
                bean.setCustomerid(cursor.getString(cursor
                        .getColumnIndex(CUSTOMERID)));
                String phonetic = cursor.getString(cursor
                        .getColumnIndex(PHONETIC));
                if(phonetic != null && !phonetic.equals("")){
                    bean.setPhonetic(phonetic);
                    bean.setName(cursor.getString(cursor.getColumnIndex(NAME)),false);
                    bean.setWholeSpell(cursor.getString(cursor.getColumnIndex(WHOLE_SPELL)));
                    bean.setSimpleSpell(cursor.getString(cursor.getColumnIndex(SIMPLE_SPELL)));
                }else{
                    bean.setName(cursor.getString(cursor.getColumnIndex(NAME)));
                }
                bean.setState(cursor.getInt(cursor.getColumnIndex(STATE)));
                bean.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));

                //多个电话以逗号分隔存储，第一个为主电话
                String phone = cursor.getString(cursor.getColumnIndex(PHONE));
                if (StringUtil.isEmpty(phone)) {
                    bean.setPhone(phone);
                } else {
                    String[] phones = phone.split(",");
                    if (phones.length == 1) {
                        bean.setPhone(phones[0]);
                    } else {
                        bean.setPhone(phones[0]);
                        ArrayList<String> phoneList = new ArrayList<String>();
                        for (int i = 1; i < phones.length; i++) {
                            phoneList.add(phones[i]);
                        }
                        bean.setPhoneList(phoneList);
                    }
                }
                String fax = cursor.getString(cursor.getColumnIndex(FAX));
                if (!StringUtil.isEmpty(fax)) {
                    try {
                        JSONObject jsonFax = new JSONObject(fax);
                        Tel tel = new Tel();
                        tel.setCountryCode(jsonFax.optString("c_code"));
                        tel.setAreaCode(jsonFax.optString("a_code"));
                        tel.setNumber(jsonFax.optString("number"));
                        tel.setExtension(jsonFax.optString("extension"));
                        bean.setFax(tel);
                    } catch (Exception e) {
                        bean.setFax(null);
                    }

                }
                bean.setZipcode(cursor.getString(cursor.getColumnIndex(ZIPCODE)));
                bean.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
                bean.setWebsite(cursor.getString(cursor
                        .getColumnIndex(WEBSITE)));
                bean.setLocation(ParseUtil.getChatLocation(cursor
                        .getString(cursor.getColumnIndex(LOCATION))));
                bean.setAddress(cursor.getString(cursor
                        .getColumnIndex(ADDRESS)));
                bean.setScale(cursor.getInt(cursor.getColumnIndex(SCALE)));
                bean.setNature(cursor.getInt(cursor.getColumnIndex(NATURE)));
                bean.setIndustry(cursor.getInt(cursor.getColumnIndex(INDUSTRY)));
                bean.setAllocations(ParseUtil.getAllocationList(cursor
                        .getString(cursor.getColumnIndex(ALLOCATIONS))));
                bean.setRemark(cursor.getString(cursor
                        .getColumnIndex(REMARK)));
                bean.setAttention(cursor.getInt(cursor
                        .getColumnIndex(ATTENTION)));
                bean.setCreateTime(cursor.getLong(cursor
                        .getColumnIndex(CREATETIME)));
                bean.setVersion(cursor.getLong(cursor
                        .getColumnIndex(VERSION)));
                bean.setMemo(cursor.getString(cursor
                        .getColumnIndex(MEMO)));
                bean.picids = cursor.getString(cursor
                        .getColumnIndex(PICIDS));
                if(!StringUtil.isEmpty(bean.picids)){
                    // As in the other readers, a malformed array ends the loop, and only the rows
                    // read before it are returned.
                    JSONArray array = new JSONArray(bean.picids);
                    if(array!=null&&array.length()>0){
                        ArrayList<PicInfo> infos = new ArrayList<PicInfo>();
                        PicInfo info;
                        for(int i=0;i<array.length();i++){
                            info = new PicInfo();
                            info.setFileId(array.optString(i));
                            info.setRecordId(bean.getCustomerid());
                            info.setPicName(PhotoTransfer.getCamSuffixPicName(array.optString(i)));
                            info.setUpload_progress(100);
                            infos.add(info);
                        }
                        bean.pics = infos;
                    }
                }

                beans.add(bean);
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return beans;
    }

    /**
     * Updates only the three spelling columns for each bean's customerid in one transaction. Other
     * columns keep their values, and ids with no row are passed over because update changes zero
     * rows.
     */
    public synchronized void updateCusSpell(ArrayList<CustomerBean> beans) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (CustomerBean bean : beans) {
                ContentValues values = new ContentValues();
                values.put(PHONETIC, bean.getPhonetic());
                values.put(WHOLE_SPELL, bean.getWholeSpell());
                values.put(SIMPLE_SPELL, bean.getSimpleSpell());
                db.update(CUSTOMER_INFO_TB, values, CUSTOMERID + " =?",
                        new String[] { bean.getCustomerid() });
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Sets the version column of one row; an unknown id changes nothing and raises no error.
     */
    public synchronized void updateCustomerContactVersion(
            String customerContactId, long version) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(VERSION, version);
            db.update(CUSTOMER_INFO_TB, values, CUSTOMERID + " =?",
                    new String[] { customerContactId });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the stored version for an id, or 0 when no row matches or the read fails, so callers
     * cannot tell a missing customer from version 0.
     */
    public synchronized long getCustomerContactVersion(String ccId) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        long version = 0;
        try {
            Cursor cursor = db.query(CUSTOMER_INFO_TB,
                    new String[] { VERSION }, CUSTOMERID + " =?",
                    new String[] { ccId }, null, null, null);
            // moveToFirst is false on an empty result, which leaves version at 0.
            if (cursor.moveToFirst()) {
                version = cursor.getLong(cursor.getColumnIndex(VERSION));
            }
            cursor.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
        return version;
    }

    /**
     * Deletes the row for one id; an unknown id deletes nothing.
     */
    public synchronized void delCustomer(String customerid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(CUSTOMER_INFO_TB, CUSTOMERID + " =?",
                    new String[] { customerid });
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes each listed id inside one transaction, so either all the rows go or, if any delete
     * throws, none do.
     */
    public synchronized void delCustomers(ArrayList<String> customerids) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for(int i = 0;i<customerids.size();i++){
                db.delete(CUSTOMER_INFO_TB, CUSTOMERID + " =?",
                        new String[] { customerids.get(i) });
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            CAMLog.v(TAG, e.toString());
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Empties the table but keeps its layout and the database file. Unlike the other writers it
     * uses no transaction or catch, so a failure reaches the caller.
     */
    public synchronized void delete() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from customer");
    }

}
