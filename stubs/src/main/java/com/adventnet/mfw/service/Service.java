/* Stand-in for the framework class com.adventnet.mfw.service.Service: written from its callers in this tree. */
package com.adventnet.mfw.service;

public interface Service {
}
