// Stand-in for de.laures.cewolf.tooltips.ToolTipGenerator of the Cewolf chart tag library (no
// registry serves it): the marker type of chart tool-tip generators.
package de.laures.cewolf.tooltips;

import java.io.Serializable;

public interface ToolTipGenerator extends Serializable
{
}
