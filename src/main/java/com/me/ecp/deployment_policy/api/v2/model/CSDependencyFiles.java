package com.me.ecp.deployment_policy.api.v2.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.me.ecp.deployment_policy.util.DeploymentPolicyUtil;

/** A file that a custom script needs on the computer, by its stored id and name. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CSDependencyFiles
{
    private Long fileID;
    private String fileName;

    public Long getFileID()
    {
        return fileID;
    }

    public void setFileID(Long fileID)
    {
        this.fileID = fileID;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String toString()
    {
        return DeploymentPolicyUtil.getStringFromObject(this);
    }
}
