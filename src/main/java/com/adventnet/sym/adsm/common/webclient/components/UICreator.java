package com.adventnet.sym.adsm.common.webclient.components;

import java.util.Map;
import java.util.Properties;

/**
 * Renders one input of a report's form as HTML. The form element names its creator class; this
 * default renders a text input from the element's attributes (name, value, label, type and the
 * other attributes as they are).
 */
public class UICreator {

    public String constructCell(Properties attributeProps, Object value) {
        StringBuilder html = new StringBuilder();
        Object label = attributeProps.get("label");
        if (label != null) {
            html.append("<label>").append(escape(label.toString())).append("</label> ");
        }
        html.append("<input");
        if (attributeProps.get("type") == null) {
            html.append(" type=\"text\"");
        }
        for (Map.Entry<Object, Object> entry : attributeProps.entrySet()) {
            String key = entry.getKey().toString();
            if (key.equals("label") || !(entry.getValue() instanceof String)) {
                continue;
            }
            html.append(' ').append(key).append("=\"").append(escape((String) entry.getValue())).append('"');
        }
        if (value != null && attributeProps.get("value") == null) {
            html.append(" value=\"").append(escape(value.toString())).append('"');
        }
        return html.append("/>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
