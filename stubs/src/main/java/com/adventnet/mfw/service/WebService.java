/* Stand-in for the framework class com.adventnet.mfw.service.WebService: written from its callers in this tree. */
package com.adventnet.mfw.service;

public abstract class WebService {
}
