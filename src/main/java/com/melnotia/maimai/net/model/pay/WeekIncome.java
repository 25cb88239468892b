package com.melnotia.maimai.net.model.pay;

/**
 * Reply of /wallet/income/week.
 */
public class WeekIncome {

}
