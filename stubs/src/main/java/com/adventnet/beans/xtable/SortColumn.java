/* Stand-in for the framework class com.adventnet.beans.xtable.SortColumn: written from its callers in this tree. */
package com.adventnet.beans.xtable;

public class SortColumn {
}
