package com.adventnet.sym.adsm.common.server.sms;

import java.util.Properties;

/**
 * One SMS gateway. SMSAction makes an instance of the class named for the selected provider,
 * hands it the provider settings and the message (NUMBERS, MESSAGE, IS_OTP), sends, and reads
 * the outcome.
 */
public interface SMSProvider
{
    void setSMSProperties(Properties providerProps, Properties msgProps);

    void sendSMS();

    /** "adssp.common.text.smssent" when sent, else the failure text or key. */
    String getDeliveryStatus();

    Boolean isMsgSent();
}
