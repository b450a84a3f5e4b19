/*
 * Produces chart tooltip strings for pie, category and XY datasets, formatting each value with the
 * default-locale NumberFormat. When built with a DataObject, the axis labels are read once from
 * its RBBGraphOptions table, and the Y label appears in category and XY tooltips; without one, the
 * labels stay null and print as "null". The pie and XY methods keep their last text in the shared
 * result field.
 */
package com.adventnet.la;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import de.laures.cewolf.tooltips.PieToolTipGenerator;
import de.laures.cewolf.tooltips.ToolTipGenerator;

import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.xy.XYDataset;

public class DefaultToolTipGenerator implements ToolTipGenerator 
{
  private static final Logger LOGGER =Logger.getLogger(DefaultToolTipGenerator.class.getName());
  private NumberFormat numberFormat;
  private String result;
  
  private DataObject doo=null;
  private String xLabel;
  private String yLabel;
  public DefaultToolTipGenerator(DataObject doo) {
    this.doo=doo;
    
     this.numberFormat = java.text.NumberFormat.getInstance();
    
    if (doo!=null)
    {
      this.updateLabels();
      
    }
    
  }
  
  public DefaultToolTipGenerator() {
   this(null);
  }
  /**
   * A DataAccessException is swallowed, and any label not yet read stays null.
   */
  private void updateLabels()
  {
    try {
      this.xLabel=(String)doo.getFirstValue("RBBGraphOptions","XLABEL");
    this.yLabel=(String)doo.getFirstValue("RBBGraphOptions","YLABEL");
    }
    catch(DataAccessException de)
    {
      //ignored
    }
    
  }

  /**
   * Gives "key = value"; when the value is null, it returns the previous call's text, or null if
   * there was none.
   */
  public String generateToolTip(PieDataset data, Comparable key, int pieIndex) {
    Number value = data.getValue(key);
        if (value != null) {
      String sectionLabel = key.toString();
      this.result = sectionLabel + " = " + this.numberFormat.format(value);
      }
    return this.result;
  }

  /**
   * Returns an empty string when the cell is null. The series name is left out when it equals the
   * category name, so series "A" in category "A" shows only "ylabel = value".
   */
  public String generateToolTip(CategoryDataset data, int series, int category) {
    Number value = data.getValue(series, category);
        String toReturn = "";
    if (value != null) {
            Object seriesName = data.getRowKey(series);
      Object categoryKey = data.getColumnKey(category);
      String categoryName=categoryKey.toString();
      String valueString=null;
      if(this.numberFormat != null) {
      valueString = this.numberFormat.format(value);
      }
    if(!categoryName.equals(seriesName)) {
        toReturn=(seriesName != null ? seriesName + " : " + yLabel + " = " + valueString : yLabel + " = " + valueString);
      }
      else {
        toReturn=(yLabel + " = " + valueString);
      }
    }
        return toReturn;
  }
  
 
  /**
   * The result is "seriesKey: ylabel = y", with "Unavailable" in place of y when it is null.
   */
  public String generateToolTip(XYDataset data, int series, int item) {
        
        this.result =  data.getSeriesKey(series) + ": ";
    Double x=Double.valueOf (data.getXValue(series,item));
    Number y=data.getYValue(series,item);
    
            if(y != null) {
              this.result += yLabel + " = " + this.numberFormat.format(y);
            }
            else {
              this.result += yLabel + " = Unavailable";
            }
       
        return this.result;
  } 
 
  /**
   * Builds a plain generator and a pie generator that delegates to its own instance, and logs both
   * at FINER.
   */
  public static void main(String[] args) {
    DefaultToolTipGenerator dd = new DefaultToolTipGenerator();
    LOGGER.log(Level.FINER, "DEBUG  {0}",dd);
    PieToolTipGenerator dToolTip =new PieToolTipGenerator () {
      private DefaultToolTipGenerator dToolTip = new DefaultToolTipGenerator();
      public String generateToolTip(PieDataset dataSet, Comparable key, int pieIndex) {
    return dToolTip.generateToolTip(dataSet,key,pieIndex);
      }
    }
    ;
    LOGGER.log(Level.FINER, "DEBUG  {0}",dToolTip);
    
  }
}
