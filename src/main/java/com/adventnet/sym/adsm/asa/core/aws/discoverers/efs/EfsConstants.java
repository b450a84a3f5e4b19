/*
 * Holds the EFS signing name, the versioned endpoint and the path templates whose ${REGION} and
 * ${FILE_SYSTEM_ID} placeholders callers replace, plus action names used to label error logs.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.efs;

/**
 * Constants related to ElasticFileSystem.
 *
 */
public class EfsConstants {
  public static final String SERVICE_SIGNING_NAME = "elasticfilesystem";
  public static final String ENDPOINT = "https://elasticfilesystem.${REGION}.amazonaws.com/2015-02-01";
  public static final String FILESYSTEMS = "/file-systems";
  public static final String BACKUP = "/file-systems/${FILE_SYSTEM_ID}/backup-policy";

  public enum Actions {
    DescribeFileSystems,
    DescribeBackupPolicy
  }

}
