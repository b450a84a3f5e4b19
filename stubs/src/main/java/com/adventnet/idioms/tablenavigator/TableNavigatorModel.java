/* Stand-in for the framework interface com.adventnet.idioms.tablenavigator.TableNavigatorModel: a table model that is
   paged through. */
package com.adventnet.idioms.tablenavigator;

public interface TableNavigatorModel {
}
