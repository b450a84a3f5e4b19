/* Stand-in for the framework class com.adventnet.idioms.tablenavigator.TableNavigatorModel: written from its callers in this tree. */
package com.adventnet.idioms.tablenavigator;

public interface TableNavigatorModel {
}
