/* Stand-in for the framework class com.adventnet.mfw.message.Messenger: written from its callers in this tree. */
package com.adventnet.mfw.message;

public class Messenger {
}
