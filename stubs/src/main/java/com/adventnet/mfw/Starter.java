/* Stand-in for the framework class com.adventnet.mfw.Starter: written from its callers in this tree. */
package com.adventnet.mfw;

public class Starter {
}
