package com.melnotia.maimai.net.model.jce;

import java.io.Serializable;

/**
 * Notify 6001 (the user's report summary).
 */
public class CallReportNotify implements Serializable {

}
