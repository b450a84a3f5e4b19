/* Stand-in for the framework class com.zoho.delta.agent.PatchInstallerTask: written from its callers in this tree. */
package com.zoho.delta.agent;

public abstract class PatchInstallerTask {
}
