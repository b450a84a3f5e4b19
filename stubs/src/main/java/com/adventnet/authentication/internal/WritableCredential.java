/* Stand-in for the framework class com.adventnet.authentication.internal.WritableCredential: written from its callers in this tree. */
package com.adventnet.authentication.internal;

public class WritableCredential {
}
