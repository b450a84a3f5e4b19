// Stands in for the monitoring agent's texts (com.calvodex.eum.agent.util.FormatUtil): the product's own
// com.adventnet.appmanager.util.FormatUtil, which this extends.
package com.calvodex.eum.agent.util;

public class FormatUtil extends com.adventnet.appmanager.util.FormatUtil {

}
