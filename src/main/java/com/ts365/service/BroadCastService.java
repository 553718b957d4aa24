/*
 * Callbacks that AudioDownLoadBroadcast calls, one per BroadCastActions entry. Each gets the
 * extras read from the broadcast as plain arguments: positions, percent, finish kind, records, or
 * states.
 */
package com.ts365.service;

import com.ts365.data.TDownloadRecordData;

import java.util.List;

public interface BroadCastService {
    public void castUpdate(int currentLoadPosition, int percent);

    public void castFinish(int currentLoadPosition, int finishKind);

    public void castPause(int currentLoadPosition);

    public void castReplaceFirstRecord(TDownloadRecordData recordData, int currentLoadPosition);

    public void castInitAdapter(List<TDownloadRecordData> recordDatas);

    public void castInitState(int editState);

    public void castDelete(int removePosition);

    public void castDeleteAll();

    public void castChangeIconState(int position, int iconState);
}
