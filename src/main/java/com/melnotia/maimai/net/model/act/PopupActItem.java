package com.melnotia.maimai.net.model.act;

import java.io.Serializable;

/**
 * An activity popup of /config/activity/popups/list. No caller reads a field of it.
 */
public class PopupActItem implements Serializable {

}
