/* Stand-in for the framework class com.adventnet.iam.xss.IAMEncoder: written from its callers in this tree. */
package com.adventnet.iam.xss;

public class IAMEncoder {
}
