/* Stand-in for the framework class com.me.devicemanagement.framework.server.csv.UEMSCSVReader: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.csv;

public class UEMSCSVReader {
}
