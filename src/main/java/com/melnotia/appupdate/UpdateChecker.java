package com.melnotia.appupdate;

import io.reactivex.Observable;

/**
 * Finds out whether a newer version exists. checkUpdate emits the checker itself once its getters
 * describe the update, or an error when there is none.
 */
public interface UpdateChecker {

    /**
     * With null the checker asks the server; otherwise it takes the update info it is given.
     */
    Observable<UpdateChecker> checkUpdate(Object object);

    String downloadUrl();

    boolean forceUpdate();

    boolean hasUpdate();

    boolean isNeedNotice();

    String newVersionName();

    boolean showOfficeDownload();

    String updateDesc();

    String versionName();
}
