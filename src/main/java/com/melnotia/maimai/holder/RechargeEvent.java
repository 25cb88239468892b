package com.melnotia.maimai.holder;

/**
 * Has no fields; handed to the room presenter when the room screen resumes, which may follow a
 * recharge.
 */
public class RechargeEvent {
}
