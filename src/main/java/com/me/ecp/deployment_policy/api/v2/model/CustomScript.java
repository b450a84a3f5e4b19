/*
 * Getter and setter pairs for a script run around a deployment: its identity, how it is invoked
 * and judged, its platform, and the CSDependencyFiles entries (stored id and name) it needs.
 */
package com.me.ecp.deployment_policy.api.v2.model;

import java.util.List;

/** A script run before or after a deployment, with the files it needs. */
public interface CustomScript
{
    Long getScriptID();

    void setScriptID(Long scriptID);

    String getScriptName();

    void setScriptName(String scriptName);

    String getScriptDescription();

    void setScriptDescription(String scriptDescription);

    String getArguments();

    void setArguments(String arguments);

    String getExitCodes();

    void setExitCodes(String exitCodes);

    Integer getPlatformID();

    void setPlatformID(Integer platformID);

    List<CSDependencyFiles> getDependencyFiles();

    void setDependencyFiles(List<CSDependencyFiles> dependencyFiles);
}
