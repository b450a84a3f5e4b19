/* Stand-in for the framework class com.adventnet.security.authorization.Coding: written from its callers in this tree. */
package com.adventnet.security.authorization;

public class Coding {
}
