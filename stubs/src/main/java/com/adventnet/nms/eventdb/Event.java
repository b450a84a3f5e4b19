/* Stand-in for the framework class com.adventnet.nms.eventdb.Event: written from its callers in this tree. */
package com.adventnet.nms.eventdb;

public class Event {
}
