package com.melnotia.maimai.net.http.recharge;

/**
 * Reply of /wallet/recharge/act/info. No caller reads a field of it.
 */
public class FirstRecharge {

}
