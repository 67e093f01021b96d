/*
 * Holds the string keys used for schedule data, plus one int constant. Several values are the
 * lower-cased names of ScheduleBean fields, such as repeatconfig, overconfig and linkid, while
 * publicconfig and hasagenda differ from the fields publicConfig and hasAgenda only by case.
 * Values are mostly lower-case, so the mixed-case isManager and the underscored
 * update_schedule_fileter must be matched exactly.
 */
package com.cyvonia.cam.android.schedule.commom;

public class ScheduleParams {

    public final static String SCHEDULE = "schedule";
    public final static String HAS_AGENDA = "hasagenda";
    public final static String CYCLE = "cycle";
    public final static String DAYS = "days";
    public final static String AGENDAS = "agendas";
    public final static String STAFF_LIST = "stafflist";
    public final static String FULLDAY_LIST = "fulldaylist";
    public final static String TITLE = "title";
    public final static String CONTENT = "content";
    public final static String BEGIN_TIME = "begintime";
    public final static String END_TIME = "endtime";
    public final static String DEFAULT = "default";
    public final static String GAP = "gap";
    public final static String MODE = "mode";
    public final static String METHOD = "method";
    public final static String MIN = "min";
    public final static String MAX = "max";
    public final static String METHODS = "methods";
    public final static String IS_FULLDAY = "isfullday";
    public final static String TYPE_ID = "typeid";
    public final static String LINK_ID = "linkid";
    public final static String LINK_TYPE = "linktype";
    public final static String REPEAT_CONFIG = "repeatconfig";
    public final static String REMIND_CONFIG = "remindconfig";
    public final static String PUBLIC_CONFIG = "publicconfig";
    public final static String LOCATION = "location";
    public final static String LAT = "lat";
    public final static String LNG = "lng";
    public final static String ADDRESS = "address";
    public final static String EXTENSION = "extension";
    /**
     * The value is notnull, not the constant's name, so any reader of these keys must match
     * notnull.
     */
    public final static String NO_NULL = "notnull";
    public final static String MANAGERS = "managers";
    public final static String STAFFS = "staffs";
    public final static String STAFF_ID = "staffid";
    public final static String PUBLIC = "public";
    public final static String ID = "id";
    /**
     * Pairs with ScheduleBean.overconfig, which holds a FinishConfig, while FINISH_BEAN is a
     * separate key.
     */
    public final static String OVER_CONGIG = "overconfig";
    public final static String FINISH_BEAN = "finishbean";
    public final static String TYPE = "type";
    public final static String COMMOM_LIST = "commonlist";
    public final static String SHOW_MSG = "showmsg";
    public final static String VALUE = "value";
    public final static String SPACE = "space";
    public final static String RECIPIENT = "recipient";

    public final static String DEFINITIONS = "definitions";
    public final static String ENABLE = "enable";

    /**
     * The only int constant here; every other member is a String key.
     */
    public final static int STAFF_CLICK = 2;
    /**
     * The value is selecttime, spelled unlike the constant's name.
     */
    public final static String SELECT_TIEM = "selecttime";
    public final static String TIME = "time";
    public final static String DATE = "date";

    /**
     * MARK, COLOR and DATE match the field names of ScheduleMark.
     */
    public final static String MARK_LIST = "marklist";
    public final static String MARK = "mark";
    public final static String COLOR = "color";
    public final static String UPDATE_SCHEDULE = "update_schedule_fileter";

    public final static String OPERATE = "operate";
    public final static String OLD_END_TIME = "oldendtime";
    /**
     * starttime is a different key from begintime, and oldendtime from endtime, so the pairs are
     * not interchangeable.
     */
    public final static String START_TIME = "starttime";
    public final static String IS_MANAGER = "isManager";
    public final static String ISOVERLAP = "isoverlap";

    public final static String TYPES = "types";
    public final static String NAME = "name";

    public final static String FROM = "from";
    public final static String FINISH_TIME = "finishtime";
}
