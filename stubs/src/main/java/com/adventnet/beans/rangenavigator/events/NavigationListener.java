/* Stand-in for the framework interface com.adventnet.beans.rangenavigator.events.NavigationListener: a listener told
   when a paged table moves to another range of rows. No caller in the tree calls its members. */
package com.adventnet.beans.rangenavigator.events;

public interface NavigationListener {
}
