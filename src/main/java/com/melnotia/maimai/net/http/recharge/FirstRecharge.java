package com.melnotia.maimai.net.http.recharge;

/**
 * Reply of /wallet/recharge/act/info.
 */
public class FirstRecharge {

}
