/* Stand-in for the framework class com.zoho.delta.agent.PatchInfo: a hot patch offered to the patch agent. */
package com.zoho.delta.agent;

public class PatchInfo {
}
