/* Stand-in for the framework class com.adventnet.authentication.PAMException: written from its callers in this tree. */
package com.adventnet.authentication;

public class PAMException extends Exception {
}
