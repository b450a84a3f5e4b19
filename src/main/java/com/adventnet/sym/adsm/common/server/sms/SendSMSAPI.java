package com.adventnet.sym.adsm.common.server.sms;

/**
 * Sends alert texts by SMS through the configured SMS provider (SMSAction).
 */
public class SendSMSAPI
{
    private SendSMSAPI()
    {
    }

    /** Sends the message to each number; gives the provider's status text. */
    public static String sendSMS(String[] numbers, String message)
    {
        return SMSAction.sendSMS(numbers, message);
    }
}
