package com.melnotia.maimai.net.model;

import java.io.Serializable;

/**
 * The common config of /config/config/{version}, kept in AppState.
 */
public class CommonConfig implements Serializable {

}
