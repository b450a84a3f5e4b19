/*
 * Declares a patch installer task that adds nothing; all behavior is inherited from
 * PatchInstallerTask.
 */
package com.adventnet.sym.adsm.common.server.deltaagent;

import com.zoho.delta.agent.PatchInstallerTask;

public class ADAPPatchInstallerTaskImpl extends PatchInstallerTask {
}
