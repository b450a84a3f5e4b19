/*
 * Answers each of the delta agent's prompts with a refusal: the four consent checks and haltAgent
 * all return false, and getScheduleTime returns null instead of a time, so no certificate import,
 * self-signed or hotswap patch, EULA consent or halt is approved here.
 */
package com.adventnet.sym.adsm.common.server.deltaagent;

import com.zoho.delta.agent.AgentInputProvider;
import com.zoho.delta.agent.PatchInfo;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.List;

public class ADAPAgentInputProviderImpl implements AgentInputProvider {

	@Override
	public boolean getConsentForImportCertificate(X509Certificate certificate) {
		return false;
	}

	@Override
	public LocalDateTime getScheduleTime(LocalDateTime scheduleTime, SimpleDateFormat dateFormat) {
		return null;
	}

	@Override
	public boolean getSelfSignedPatchConsent(PatchInfo patchInfo) {
		return false;
	}

	@Override
	public boolean getHotswapConsent(List<PatchInfo> patchInfos) {
		return false;
	}

	@Override
	public boolean haltAgent() {
		return false;
	}

	@Override
	public boolean getEULAConsentForPatch(PatchInfo patchInfo) {
		return false;
	}

}
