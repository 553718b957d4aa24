/*
 * Lets a client drive the download service through raw Binder transactions. onTransact maps each
 * BinderCode to one call on the AudioDownLoadService the binder was built with, and reads any int
 * or boolean argument from the incoming parcel first. Handled codes return true and write nothing
 * to the reply; unknown codes are left to Binder. In-process callers can reach the service object
 * directly through getAudioDownLoadingService.
 */
package com.ts365.service;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.ts365.service.Constant.BinderCode;

public class AudioDownLoadDataBinder extends Binder {

    /**
     * Package-private and set once in the constructor; every transaction calls into this instance.
     */
    AudioDownLoadService service;

    private static final String Tag = AudioDownLoadDataBinder.class.getSimpleName();

    public AudioDownLoadDataBinder(AudioDownLoadService service) {
        this.service = service;
    }

    public AudioDownLoadService getAudioDownLoadingService() {
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case BinderCode.BINDER_REMOVE_LOAD:
                // Only one int is read for this code, so the sender must write the position as the
                // first value.
                int position = data.readInt();
                Log.e(Tag, " : onTransact : position = " + position);
                service.bindRemoveLoad(position);
                break;
            case BinderCode.BINDER_REMOVE_ALL:
                Log.e(Tag, " : onTransact : all");
                service.bindRemoveLoadAll();
                break;
            case BinderCode.BINDER_TOOGLE_LOAD_STATE:
                int togglePosition = data.readInt();
                Log.e(Tag, " 切换暂停/下载 :  onTransact : position = " + togglePosition);
                service.bindToogleLoadState(togglePosition);
                break;
            case BinderCode.BINDER_TOOGLE_EDIT_STATE:
                service.bindToogleEditState();
                break;
            case BinderCode.BINDER_SET_ACTIVITY_ALIVE:
                // readBooleanArray fills a buffer of a given length, so the sender must write a
                // boolean array of exactly one element.
                boolean[] isActivityAlives = new boolean[1];
                data.readBooleanArray(isActivityAlives);
                service.bindSetActivityAlive(isActivityAlives[0]);
                break;
            default:
                // Codes not handled here go to the superclass, and its result is returned.
                return super.onTransact(code, data, reply, flags);
        }
        return true;
    }

}
