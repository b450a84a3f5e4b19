package com.adventnet.appmanager.serveragent.factory;

/**
 * A handler of one server agent upload, picked by the agent's OS type.
 */
public interface ServerAgentInterface
{
    /** Stores the upload; true when it was handled and its raw row may be marked processed. */
    boolean doAction();
}
