/* Stand-in for the framework class com.adventnet.authentication.callback.ServiceCallback: written from its callers in this tree. */
package com.adventnet.authentication.callback;

public class ServiceCallback {
}
