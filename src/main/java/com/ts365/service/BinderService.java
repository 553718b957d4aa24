/*
 * Commands named like the calls AudioDownLoadDataBinder makes for each BinderCode.
 */
package com.ts365.service;

public interface BinderService {
    public void bindRemoveLoad(int position);

    public void bindRemoveLoadAll();

    public void bindToogleLoadState(int position);

    public void bindToogleEditState();

    public void bindSetActivityAlive(boolean isActivityAlive);
}
