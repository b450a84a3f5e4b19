/* Stand-in for the framework class com.me.devicemanagement.framework.webclient.message.MessageProvider: which of the
   console's messages a customer has hidden (customer parameter HIDE_MSG_<message> = true); with no customer, the
   server's own message state (server parameter HIDE_MSG_<message>). */
package com.me.devicemanagement.framework.webclient.message;

import com.me.devicemanagement.framework.server.csv.CustomerParamsHandler;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class MessageProvider {

    private static final MessageProvider INSTANCE = new MessageProvider();

    public static MessageProvider getInstance() {
        return INSTANCE;
    }

    public void hideMessage(String messageName, Long customerId) {
        setHidden(messageName, "true", customerId);
    }

    public void unhideMessage(String messageName, Long customerId) {
        setHidden(messageName, "false", customerId);
    }

    private void setHidden(String messageName, String hidden, Long customerId) {
        if (customerId == null) {
            SyMUtil.updateSyMParameter("HIDE_MSG_" + messageName, hidden);
            return;
        }
        try {
            CustomerParamsHandler.getInstance().addOrUpdateParameter("HIDE_MSG_" + messageName, hidden, customerId);
        } catch (Exception e) {
            throw new IllegalStateException("Saving message state " + messageName + " failed", e);
        }
    }
}
