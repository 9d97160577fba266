package com.vellenex.visonicalerts.data.model;

/**
 * Phone number of the panel and the SMS text that wakes it up.
 */
public class WakeUpSms {

    public String phone;
    public String sms;
}
