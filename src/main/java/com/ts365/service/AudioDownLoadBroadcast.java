/*
 * Receives download broadcasts and forwards each one to a screen-side handler. onReceive matches
 * the intent's action against the BroadCastActions strings, reads the extras that action carries,
 * and calls the matching BroadCastService method. Both fields hold the single DownLoadFunc given
 * to the constructor, so that object is both the finishing check and the callback target. Once it
 * reports finishing, every broadcast is ignored, and an action matching no branch has no effect.
 */
package com.ts365.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ts365.controller.DownLoadFunc;
import com.ts365.data.TDownloadRecordData;
import com.ts365.service.Constant.BroadCastActions;
import com.ts365.service.Constant.StringTag;

import java.util.List;

public class AudioDownLoadBroadcast extends BroadcastReceiver {

    /**
     * Holds the same object as mContext; the constructor's assignment compiles only because
     * DownLoadFunc is a BroadCastService.
     */
    private BroadCastService castService;
    private DownLoadFunc mContext;

    public AudioDownLoadBroadcast(DownLoadFunc context) {
        mContext = context;
        castService = context;
    }

    static String TAG = AudioDownLoadBroadcast.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked before reading the intent, so no callback reaches the handler while it is
        // finishing.
        if (mContext.isFinishing())
            return;
        final String action = intent.getAction();
        // Branches compare the action by exact string equality, and only the first match runs.
        if (action.equals(BroadCastActions.ACTION_UPDATE)) {
            // A missing extra falls back to 0 for both the percent and the position.
            int percent = intent.getIntExtra(StringTag.PERCENT, 0);
            int currentLoadPosition = intent.getIntExtra(StringTag.LOAD_POSITION, 0);
            castService.castUpdate(currentLoadPosition, percent);
        } else if (action.equals(BroadCastActions.ACTION_FINISH)) {
            // A finish broadcast without a kind is passed on as FINISH_POSITION, not FINISH_ALL.
            int finishKind = intent.getIntExtra(StringTag.FINISH_KIND, Constant.PlusticTag.FINISH_POSITION);
            int currentLoadPosition = intent.getIntExtra(StringTag.LOAD_POSITION, 0);
            Log.e(TAG, "下载完成");
            castService.castFinish(currentLoadPosition, finishKind);
        } else if (action.equals(BroadCastActions.ACTION_PAUSE)) {
            int currentLoadPosition = intent.getIntExtra(StringTag.LOAD_POSITION, 0);
            castService.castPause(currentLoadPosition);
        } else if (action.equals(BroadCastActions.ACTION_REPLACE_POSITION)) {
            Log.e(TAG, "更换all首个显示");
            // A missing extra gives null, which is passed on unchanged.
            TDownloadRecordData recordData = (TDownloadRecordData) intent.getSerializableExtra(StringTag.RECORD_DATA);
            // This action carries its position under CURRENT_LOAD_POSITION, not the LOAD_POSITION
            // key that the other actions use.
            int currentLoadPosition = intent.getIntExtra(StringTag.CURRENT_LOAD_POSITION, 0);
            castService.castReplaceFirstRecord(recordData, currentLoadPosition);
        } else if (action.equals(BroadCastActions.ACTION_INIT_ADAPTER)) {
            Log.e(TAG, "action.equals(Constant.BroadCastActions.ACTION_INIT_ADAPTER) 初始化适配器");
            // The list arrives as a Serializable, so the cast cannot check the element type; the
            // warning is suppressed.
            @SuppressWarnings("unchecked")
            List<TDownloadRecordData> recordDatas = (List<TDownloadRecordData>) intent.getSerializableExtra(StringTag.RECORD_DATAS);
            castService.castInitAdapter(recordDatas);
        } else if (action.equals(BroadCastActions.ACTION_EDIT_STATE)) {
            // Without the extra, the handler gets STATE_NORMAL (13).
            int editState = intent.getIntExtra(StringTag.EDIT_STATE_VALUE, Constant.PlusticTag.STATE_NORMAL);
            castService.castInitState(editState);
        } else if (action.equals(BroadCastActions.ACTION_REMOVE_OK)) {
            int removePosition = intent.getIntExtra(StringTag.REMOVE_POSITION, 0);
            castService.castDelete(removePosition);
        } else if (action.equals(BroadCastActions.ACTION_REMOVE_ALL_OK)) {
            // This action carries no extras.
            castService.castDeleteAll();
        } else if (action.equals(BroadCastActions.ACTION_CHANGE_ICON_STATE)) {
            int position = intent.getIntExtra(StringTag.LOAD_POSITION, 0);
            // The default of 0 matches none of the LoadIconState values, which run from 1 to 4.
            int iconState = intent.getIntExtra(StringTag.ICON_STATE, 0);
            castService.castChangeIconState(position, iconState);
        }
    }

}
