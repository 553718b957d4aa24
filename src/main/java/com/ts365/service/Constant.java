/*
 * Shared keys and codes that tie the download service's senders to their receivers. StringTag
 * names intent extras, BroadCastActions names the actions matched in AudioDownLoadBroadcast, and
 * BinderCode gives the transaction codes handled in AudioDownLoadDataBinder. The int groups hold
 * state and kind values. Sender and receiver match only by value, so both sides must use these
 * constants.
 */
package com.ts365.service;

public class Constant {

    /**
     * These are intent-extra keys; a key absent from an intent makes the receiver fall back to its
     * defaults.
     */
    public class StringTag {
        public static final String LOAD_POSITION = "loadPosition";
        public static final String PERCENT = "percent";
        public static final String FINISH_KIND = "finishKind";
        public static final String RECORD_DATA = "recordData";
        public static final String CURRENT_LOAD_POSITION = "currentLoadPosition";
        public static final String RECORD_DATAS = "recordDatas";
        public static final String EDIT_STATE_VALUE = "editStateValue";
        public static final String REMOVE_POSITION = "removePosition";
        public static final String ICON_STATE = "iconState";
    }

    /**
     * Values within this group are all distinct. STATE_NORMAL and STATE_EDIT are edit-state
     * values, and STATE_NORMAL is the receiver's default.
     */
    public class PlusticTag {
        public static final int KIND_LOAD_NEXT = 1;
        public static final int KIND_LOAD_ALL = 2;
        public static final int PAUSE_LOAD = 3;

        public static final int START_LOAD = 70;
        public static final int SET_STATE = 7;

        public static final int FINISH_POSITION = 8;
        public static final int FINISH_ALL = 9;
        public static final int GET_RECORDS = 10;

        public static final int STATE_NORMAL = 13;
        public static final int STATE_EDIT = 14;
    }

    public class FinishState {
        public static final int UN_FINISH = 0;
        public static final int FINISH = 1;
    }

    public class AllState {
        public static final int SINGLE = 1;
        public static final int ALL = 2;
    }

    /**
     * Numbering starts at 1, so 0 never names an icon state.
     */
    public class LoadIconState {
        public static final int LOADING = 1;
        public static final int PAUSE = 2;
        public static final int WAITING = 3;
        public static final int FINISH = 4;
    }

    /**
     * All codes lie between 4 and 13, above IBinder.FIRST_CALL_TRANSACTION (1), so they fall in
     * the user code range. STATE_NORMAL shares the value 13 but travels on a different channel.
     */
    public class BinderCode {
        public static final int BINDER_REMOVE_LOAD = 4;
        public static final int BINDER_REMOVE_ALL = 5;
        public static final int BINDER_TOOGLE_LOAD_STATE = 11;
        public static final int BINDER_TOOGLE_EDIT_STATE = 12;
        public static final int BINDER_SET_ACTIVITY_ALIVE = 13;
    }

    /**
     * Short unqualified action strings; receivers compare them by exact equality.
     */
    public class BroadCastActions {
        public static final String ACTION_UPDATE = "update";
        public static final String ACTION_FINISH = "finish";
        public static final String ACTION_PAUSE = "pause";
        public static final String ACTION_REPLACE_POSITION = "replacePosition";
        public static final String ACTION_INIT_ADAPTER = "initAdapter";
        public static final String ACTION_EDIT_STATE = "editState";
        public static final String ACTION_REMOVE_OK = "removeOk";
        public static final String ACTION_REMOVE_ALL_OK = "removeAllOk";
        public static final String ACTION_CHANGE_ICON_STATE = "changeIconState";
    }
}
