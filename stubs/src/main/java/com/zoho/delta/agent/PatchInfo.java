/* Stand-in for the framework class com.zoho.delta.agent.PatchInfo: written from its callers in this tree. */
package com.zoho.delta.agent;

public class PatchInfo {
}
