package com.adventnet.sym.adsm.common.server.admin.notification;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

/**
 * The %name% placeholders of a notification, filled per object the notification is about.
 */
public abstract class NotificationMacro {

    protected Hashtable props = new Hashtable();

    /** Takes what the notification is about; each kind of notification reads its own keys. */
    public void init(Hashtable props) throws Exception {
        this.props = props;
    }

    /** The names of the objects the notification is about, one mail per object and template. */
    public abstract ArrayList<String> getObjectNames();

    /** The placeholder values (without the % marks) for the object. */
    protected abstract Map<String, String> getValues(String objectName);

    /** The text with each %name% of the object's values replaced; unknown placeholders stay. */
    public String replace(String text, String objectName) {
        if (text == null) {
            return null;
        }
        for (Map.Entry<String, String> value : getValues(objectName).entrySet()) {
            text = text.replace("%" + value.getKey() + "%", value.getValue() == null ? "" : value.getValue());
        }
        return text;
    }
}
