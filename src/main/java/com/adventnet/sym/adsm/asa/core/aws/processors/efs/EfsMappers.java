/*
 * Holds the mapper name that FileSystemsProcessor passes to DBMapper.Manager.getMapper.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.efs;

public class EfsMappers {

    public static final String FILESYSTEMS = "AwsEfsFileSystemsMapper";

}
