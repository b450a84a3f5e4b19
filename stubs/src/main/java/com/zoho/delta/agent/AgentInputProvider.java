/* Stand-in for the framework interface com.zoho.delta.agent.AgentInputProvider: the product's answers to the hot
   patch agent's questions. */
package com.zoho.delta.agent;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.List;

public interface AgentInputProvider {

    boolean getConsentForImportCertificate(X509Certificate certificate);

    LocalDateTime getScheduleTime(LocalDateTime scheduleTime, SimpleDateFormat dateFormat);

    boolean getSelfSignedPatchConsent(PatchInfo patchInfo);

    boolean getHotswapConsent(List<PatchInfo> patchInfos);

    boolean haltAgent();

    boolean getEULAConsentForPatch(PatchInfo patchInfo);
}
