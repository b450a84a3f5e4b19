/* Stand-in for the framework class com.me.devicemanagement.framework.webclient.message.MessageProvider: written from its callers in this tree. */
package com.me.devicemanagement.framework.webclient.message;

public class MessageProvider {
}
