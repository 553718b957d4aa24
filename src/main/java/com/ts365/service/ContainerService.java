/*
 * A started, unbound service that takes commands as intent actions, some with a sub-command in the
 * KEY extra. onStartCommand stores the latest action or sub-command in mKey and dispatches on it.
 * For play timing, an intent without extras starts a timer from the player's current product and
 * audio ids. The same action with KEY set to END_PLAYLONGTIME sends the elapsed seconds through
 * PlayReportConn. reportResponse stops the service when mKey last held CLOSE_ONLINETIMESEND.
 */
package com.ts365.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ts365.data.TPlayReportData;
import com.ts365.data.TReportData;
import com.ts365.logic.PlayDataManager;
import com.ts365.net.protocol.PlayReportCallback;
import com.ts365.net.protocol.PlayReportConn;
import com.ts365.net.protocol.ReportCallback;

public class ContainerService extends Service implements ReportCallback, PlayReportCallback {
    static String TAG = "ContainerService";
    /**
     * Holds the last non-empty action or sub-command received; reportResponse reads it to decide
     * whether to stop.
     */
    private String mKey;
    private String mPlayProductId;
    private String mPlayAudioId;
    /**
     * Start time in elapsed-realtime milliseconds; 0 means no episode is being timed.
     */
    private long mPlayStartTime;

    public ContainerService() {
        mKey = null;
    }

    /**
     * Returns no binder, so clients can drive this service only through start intents.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        if (intent != null) {
            String action = intent.getAction();

            // A null or empty action does nothing; START only logs.
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(CMD.START)) {
                    Log.e(TAG, "START");
                } else if (action.equals(CMD.ONLINETIMESEND)) {
                    Log.e(TAG, "OnLineTimeSend");
                    // mKey first takes the action, then the sub-command when one is present, so it
                    // ends as the last non-empty string seen.
                    mKey = action;
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        action = bundle.getString(CMD.KEY);
                        if (!TextUtils.isEmpty(action)) {
                            mKey = action;
                            if (action.equals(CMD.CLOSE_ONLINETIMESEND)) {
                                closeSendLineTime();
                            }
                        }
                    }
                } else if (action.equals(CMD.SENDRADIOCLICKNUM)) {
                    Log.e(TAG, "SENDRADIOCLICKNUM");
                    mKey = action;
                    Bundle bundle = intent.getExtras();
                    // If extras exist but KEY is empty, nothing runs; only an intent with no
                    // extras at all reaches sendRadioClickNum.
                    if (bundle != null) {
                        action = bundle.getString(CMD.KEY);
                        if (!TextUtils.isEmpty(action)) {
                            mKey = action;
                            if (action.equals(CMD.CLOSE_SENDRADIOCLICKNUM)) {
                                closeSendRadioClickNum();
                            }
                        }
                    } else
                        sendRadioClickNum();
                } else if (action.equals(CMD.STARTRADIOLONGTIME)) {
                    Log.e(TAG, "STARTRADIOLONGTIME");
                    mKey = action;
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        action = bundle.getString(CMD.KEY);
                        if (!TextUtils.isEmpty(action)) {
                            mKey = action;
                            if (action.equals(CMD.END_RADIOLONGTIME)) {
                                endRadioReport();
                            }
                        }
                    } else
                        startRadioReport();
                } else if (action.equals(CMD.STARTPLAYLONGTIME)) {
                    Log.e(TAG, "STARTPLAYLONGTIME");
                    mKey = action;
                    Bundle bundle = intent.getExtras();
                    // Start and end share one action: no extras starts timing, and KEY equal to
                    // END_PLAYLONGTIME ends it. Any other KEY value only updates mKey.
                    if (bundle != null) {
                        action = bundle.getString(CMD.KEY);
                        if (!TextUtils.isEmpty(action)) {
                            mKey = action;
                            if (action.equals(CMD.END_PLAYLONGTIME)) {
                                endPlayLongTime();
                            }
                        }
                    } else
                        startPlayStartTime();
                }
            }
        }

        // After the system kills the service it may restart it with a null intent, which the
        // check above handles.
        return START_STICKY;
    }

    /** Times the episode that the player has just been given. */
    private void startPlayStartTime() {
        // The ids are captured at start, so the report names the episode that was timed even if
        // the player has moved on.
        mPlayProductId = PlayDataManager.getInstance().getProductId();
        mPlayAudioId = PlayDataManager.getInstance().getAudioId();
        // elapsedRealtime counts from boot, including deep sleep, so wall-clock changes do not
        // alter the measured length.
        mPlayStartTime = SystemClock.elapsedRealtime();
    }

    /** Sends the seconds the timed episode played; an end with none timed sends nothing. */
    private void endPlayLongTime() {
        // An end request with no timer running returns here without sending anything.
        if (mPlayStartTime == 0) {
            return;
        }
        // Integer division truncates: 2999 ms later gives 2 seconds.
        long second = (SystemClock.elapsedRealtime() - mPlayStartTime) / 1000;
        // Cleared before sending, so a repeated end request cannot report the same play twice.
        mPlayStartTime = 0;
        // The seconds are sent as a decimal string, and this service is passed as the callback.
        PlayReportConn.getInstance().getReportData(mPlayProductId, mPlayAudioId, "" + second, this, true);
    }

    public void startRadioReport() {
    }

    public void endRadioReport() {
    }

    public void sendRadioClickNum() {
    }

    public void closeSendRadioClickNum() {
    }

    private void closeSendLineTime() {
    }

    private void closeOnLineTimeSend() {
    }


    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    public void reportResponse(TReportData data, boolean isTimeOut) {
        // TextUtils.equals accepts a null mKey, so a response that arrives before any command does
        // not stop the service.
        if (TextUtils.equals(mKey, CMD.CLOSE_ONLINETIMESEND)) {
            closeOnLineTimeSend();
            // stopSelf with no start id stops the service even if other start requests are still
            // pending.
            stopSelf();
        }
    }

    public void playReportResponse(TPlayReportData data, boolean isTimeOut) {
    }

    /**
     * The actions onStartCommand answers. KEY names the extra that carries the sub-command.
     */
    public class CMD {
        /**
         * The name of the extra whose value is the sub-command for the action.
         */
        public final static String KEY = "KEY";
        public final static String START = "START";
        public final static String ONLINETIMESEND = "OnLineTimeSend";
        public final static String CLOSE_ONLINETIMESEND = "CLOSE_ONLINETIMESEND";
        public final static String SENDRADIOCLICKNUM = "SENDRADIOCLICKNUM";
        public final static String CLOSE_SENDRADIOCLICKNUM = "CLOSE_SENDRADIOCLICKNUM";

        public final static String STARTRADIOLONGTIME = "STARTRADIOLONGTIME";
        public final static String END_RADIOLONGTIME = "END_RADIOLONGTIME";
        public final static String STARTPLAYLONGTIME = "STARTPLAYLONGTIME";
        public final static String END_PLAYLONGTIME = "END_PLAYLONGTIME";
        public final static String CLOSE_ALL = "CLOSE_ALL";
    }

}
