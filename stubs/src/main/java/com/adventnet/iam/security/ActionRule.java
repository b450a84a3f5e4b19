/* Stand-in for the framework class com.adventnet.iam.security.ActionRule: the security rule of a URL (its path and
   method). */
package com.adventnet.iam.security;

public class ActionRule {
}
