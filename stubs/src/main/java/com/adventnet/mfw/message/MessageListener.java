/* Stand-in for the framework interface com.adventnet.mfw.message.MessageListener: receives what is published on a topic. */
package com.adventnet.mfw.message;

public interface MessageListener {

    void onMessage(Object message);
}
