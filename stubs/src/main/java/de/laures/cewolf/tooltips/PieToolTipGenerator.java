// Stand-in for de.laures.cewolf.tooltips.PieToolTipGenerator of the Cewolf chart tag library (no
// registry serves it): gives the tool-tip of one slice of a pie chart.
package de.laures.cewolf.tooltips;

import org.jfree.data.general.PieDataset;

public interface PieToolTipGenerator extends ToolTipGenerator
{
    String generateToolTip(PieDataset dataset, Comparable key, int pieIndex);
}
