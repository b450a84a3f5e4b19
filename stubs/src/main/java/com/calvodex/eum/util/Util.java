// Stands in for com.calvodex.eum.util.Util (outside code): only the members that the callers in src/main/java use.
package com.calvodex.eum.util;

public class Util {
}
