/*
 * Produces pie legend labels using the same bundle lookup and key handling as PieLabelGenerator,
 * but returns only the translated text without the section value, or the raw key if the lookup
 * fails.
 */
package com.adventnet.la;

import com.adventnet.la.util.ProductBundle;

import java.text.AttributedString;
import java.util.ResourceBundle;

import org.jfree.chart.labels.PieSectionLabelGenerator;
import org.jfree.data.general.PieDataset;

public class PieLegendLabelGenerator implements PieSectionLabelGenerator {

    private boolean productName = !"event".equals(System.getProperty("Context", "fw"));

    public String generateSectionLabel(PieDataset dataset, Comparable key) {
        ResourceBundle bundle=ProductBundle.getInstance().getBundle();
        String result = null;
        if (dataset != null) {
            dataset.getValue(key);
            String keyValue=key.toString();
            try{
                // The key is stripped of '#' and ':' and trimmed before the JFree.Chart. prefix is
                // added, except in the event context.
                if(productName){
                    String tmp = keyValue.replaceAll("#","");
                    tmp = tmp.replaceAll(":","");
                    tmp = tmp.trim();
                    keyValue="JFree.Chart."+tmp;
                }
                result =  bundle.getString(keyValue);
            }
            catch(Exception ex){
                result = key.toString();
            }
        }
        return result;
    }

    /**
     * Always throws, so this generator cannot serve attributed labels.
     */
    public AttributedString generateAttributedSectionLabel(PieDataset pd, Comparable cmprbl) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
