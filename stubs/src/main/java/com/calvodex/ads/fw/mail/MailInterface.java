// Stands in for the directory products' mail sender contract (com.calvodex.ads.fw.mail.MailInterface): sends one mail
// (TO_ADDRESSES, SUBJECT, MESSAGE ...) through the mail server described by the server properties.
package com.calvodex.ads.fw.mail;

import org.json.JSONObject;

public interface MailInterface {

    void sendMail(JSONObject mailProperties, JSONObject serverProperties, JSONObject options) throws Exception;
}
