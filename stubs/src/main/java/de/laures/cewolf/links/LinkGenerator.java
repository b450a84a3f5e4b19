// Stand-in for de.laures.cewolf.links.LinkGenerator of the Cewolf chart tag library (no registry
// serves it): gives the link behind one data point of a chart.
package de.laures.cewolf.links;

import java.io.Serializable;

public interface LinkGenerator extends Serializable
{
    String generateLink(Object dataset, int series, Object category);
}
