/*
 * Shared key strings: the JSON field names of the list, type and filter requests and responses,
 * plus the map keys used to pass results to the fragment's handler.
 */
package com.cyvonia.cam.android.hasdealt.commom;

public class HasDealtConstant {
    public static final String DATAS = "datas";

    public static final String NAME = "name";

    public static final String ID = "id";

    public static final String TYPE_ID = "typeid";

    public static final String TYPES = "types";

    public static final String LIMIT = "limit";

    public static final String OFFSET = "offset";

    /**
     * Not a JSON field: the list task stores the parsed bean list under this key in the map it
     * sends to the handler.
     */
    public static final String HAS_DEALT = "hasdealt";

    /**
     * Read as the response flag and reused as the map key that carries it to the handler.
     */
    public static final String HAS_MORE = "hasmore";

    public static final String TITLE = "title";

    public static final String DESCRIPTION = "description";

    public static final String CSS = "css";

    public static final String STATE = "state";
    public static final String STAFFS = "staffs";
    public static final String DEPTS = "depts";
    public static final String NUMBER = "number";

    public static final String START_TIME = "starttime";
    public static final String END_TIME = "endtime";
    public static final String FILTER = "filter";
    /**
     * Array key of the type list response, read instead of DATAS.
     */
    public static final String LIST = "list";
    public static final String ENABLE_FILTER = "enablefilter";
}
