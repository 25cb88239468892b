package com.melnotia.maimai.net.model.pay;

/**
 * Reply of /wallet/income/week. No caller reads a field of it.
 */
public class WeekIncome {

}
