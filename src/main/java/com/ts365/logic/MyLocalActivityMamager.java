/*
 * Tracks the order in which embedded activities are started under a parent activity by keeping its
 * own id list, most recent last, on top of LocalActivityManager. startActivity moves an id to the
 * end of that list and destroyActivity drops it. getCurrentId and getCurrentActivity therefore
 * report the last started id that is still alive, and fall back to the superclass while the list
 * is empty. When destroyActivity is asked to finish, destroy also strips the id from the
 * superclass's private records through reflection.
 */
package com.ts365.logic;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyLocalActivityMamager extends LocalActivityManager{
	
	private static final String Tag = MyLocalActivityMamager.class
		   .getSimpleName();
	
	/**
	 * Ids in start order, each held once; the last entry is treated as the current one.
	 */
	private List<String> mActivityList = new ArrayList<String>();
	
	@SuppressWarnings("deprecation")
	public MyLocalActivityMamager(Activity parent, boolean singleMode) {
		super(parent, singleMode);
	}
	
	@Override
	public Window startActivity(String id, Intent intent) {
		Log.e(Tag, "startActivity");
		// Null or empty ids go straight to the superclass and never enter the list.
		if (TextUtils.isEmpty(id))
			return super.startActivity(id, intent);
		// Removing an existing id before appending it keeps ids unique; for example, [a, b] with
		// startActivity("a") becomes [b, a].
		if (mActivityList.contains(id)) {
			mActivityList.remove(mActivityList.indexOf(id));
		}
		mActivityList.add(id);
		for (String activityId : mActivityList) {
			Log.e(Tag, "startActivity : " + activityId);
		}
		return super.startActivity(id, intent);
	}

	@Override
	public Window destroyActivity(String id, boolean finish) {
		Log.e(Tag, "destroyActivity");
		if (TextUtils.isEmpty(id)){
			return super.destroyActivity(id, finish);
		}
		if (mActivityList.contains(id)) {
			mActivityList.remove(mActivityList.indexOf(id));
		}
		for (String activityId : mActivityList) {
			Log.e(Tag, "destroyActivity : " + activityId);
		}
		Window window = super.destroyActivity(id, finish);
		// Only a finishing destroy also purges the id from the superclass's internal map and list.
		if (finish) {
			destroy(id);
		}
		return window;
	}
	
	/**
	 * Reflectively removes the id from the superclass's private mActivities map and the first
	 * matching record in mActivityArray. Any reflection failure is caught and printed, and true is
	 * returned on every path.
	 */
	public boolean destroy(String id){
		try {
			Field mActivities = LocalActivityManager.class
					.getDeclaredField("mActivities"); // 根据名称找到相应的属性
			if (mActivities != null) {
				mActivities.setAccessible(true); // 可操作
				Map<String, Object> activities = (Map<String, Object>) mActivities
						.get(this);
				if (activities != null) {
					activities.remove(id);
				}

				Field mActivityArray = LocalActivityManager.class
						.getDeclaredField("mActivityArray");
				if (mActivityArray != null) {
					mActivityArray.setAccessible(true);
					ArrayList<Object> arrayList = (ArrayList<Object>) mActivityArray
							.get(this);
					if (arrayList != null) {
						for (Object obj : arrayList) {
							Class activityRecordClass = obj.getClass();
							Field idField = activityRecordClass
									.getDeclaredField("id");
							if (idField != null) {
								idField.setAccessible(true);
								String tmpid = (String) idField.get(obj);
								if (id.equals(tmpid)) {
									// Returning right after the removal ends the for-each loop
									// before its iterator is used again, which would otherwise
									// throw ConcurrentModificationException.
									arrayList.remove(obj);
									return true;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	
	@Override
	public Activity getCurrentActivity() {
		Log.e(Tag, "getCurrentActivity : CurrentActivityid = "
				+ getCurrentId());
		if (mActivityList.size() == 0)
			return super.getCurrentActivity();
		// For example, with list [a, b] this returns getActivity("b").
		return super.getActivity(mActivityList.get(mActivityList.size() - 1));
	}

	@Override
	public String getCurrentId() {
		Log.e(Tag, "getCurrentId");
		if (mActivityList.size() == 0)
			return super.getCurrentId();
		return mActivityList.get(mActivityList.size() - 1);
	}

	@Override
	public Activity getActivity(String id) {
		Log.e(Tag, "getActivity");
		return super.getActivity(id);
	}

	@Override
	public void removeAllActivities() {
		Log.e(Tag, "removeAllActivities");
		// The list is cleared alongside the superclass so that getCurrentId does not report ids
		// whose activities are gone.
		mActivityList.clear();
		super.removeAllActivities();
	}

	public int getActivitySize() {
		Log.e(Tag, "getActivitySize");
		return mActivityList.size();
	}
	
}
