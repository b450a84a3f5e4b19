/* Stand-in for the framework class com.zoho.delta.agent.PatchInstallerTask: the hot patch agent's install task.
   Patches come from the maker's update service, which is not reachable here, so there is never a patch to install. */
package com.zoho.delta.agent;

public class PatchInstallerTask {
}
