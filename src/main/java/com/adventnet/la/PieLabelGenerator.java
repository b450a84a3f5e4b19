/*
 * Builds JFreeChart pie section labels of the form "label (value)", where the label is looked up
 * in the product resource bundle and the raw key is used when that lookup fails.
 */
package com.adventnet.la;

import com.adventnet.la.util.ProductBundle;

import java.text.AttributedString;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.data.general.PieDataset;

public class PieLabelGenerator implements PieSectionLabelGenerator {
    String format = "{0} ({1})";
    private boolean productName = !"event".equals(System.getProperty("Context", "fw"));

    public String generateSectionLabel(PieDataset dataset, Comparable key) {
        ResourceBundle bundle=ProductBundle.getInstance().getBundle();
        String result = null;
        if (dataset != null) {
            Object value = dataset.getValue(key);
            String keyValue=key.toString();
            try{
                // Outside the event context the key is normalised first: "Port: 80#" loses '#' and
                // ':' and is trimmed to "Port 80", then looked up as "JFree.Chart.Port 80".
                if(productName){
                    String tmp = keyValue.replaceAll("#","");
                    tmp = tmp.replaceAll(":","");
                    tmp = tmp.trim();
                    keyValue="JFree.Chart."+tmp;
                }
                result = MessageFormat.format(format, bundle.getString(keyValue), value);
            }
            catch(Exception ex){
                result = MessageFormat.format(format, key.toString(), value);
            }
        }
        return result;
    }

    public AttributedString generateAttributedSectionLabel(PieDataset pd, Comparable cmprbl) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
