/*
 * Holds the newest version, notice text and download url, with flags for notifying, forcing the
 * update and showing an official download.
 */
package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * The newest app version (/support/app/getAppUpInfo).
 */
public class GetAppUpInfoRsp implements Serializable {
    public String sVersion;
    public boolean isNeedNotice;
    public boolean isForce;
    public String sNotice;
    public String sUrl;
    public boolean showOfficeDownload;
}
