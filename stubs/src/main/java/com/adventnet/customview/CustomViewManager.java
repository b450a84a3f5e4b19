// Stands in for the framework's data layer (com.adventnet.customview.CustomViewManager): the table view manager
// bean, which the code only holds.
package com.adventnet.customview;

public interface CustomViewManager {
}
