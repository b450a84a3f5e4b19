/*
 * Carries the AWS access settings and the per-file-system collection state that AmazonFetchData
 * reads, and receives the list of matched file systems from fetchFileSystems. The constructor sets
 * the key, secret and region. The other fields start null, or 0 for lastRecordNumber, and are
 * filled through the setters or the chaining with methods, which set the field and return the same
 * instance.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx;

import java.util.ArrayList;
import java.util.HashMap;

public class AmazonObj {

    private String accessKeyID;
    private String secretAccessKey;
    private String region;
    private String dnsName;
    private String object_guid;

    /**
     * Passed unchanged to AmazonFSxEventFetch by AmazonFetchData.run.
     */
    private String auditLogDestination;
    /**
     * Used both as the domain filter in the ADSMComputerGeneralDetails lookup and as a key for
     * status messages, so it must match the stored DOMAIN_NAME values exactly.
     */
    private String domainName;
    /**
     * Names the file system for the event fetch and keys its dcStatusP entry in run.
     */
    private String fileSystemName;
    /**
     * Boxed, so it may stay null if never set, and it is handed as is to the event fetch.
     */
    private Long recentEventTime;
    private String computerName;
    private String domainDnsName;
    private long lastRecordNumber = 0;
    /**
     * Compared with "2" in fetchFileSystems to choose between the alias lookup and the DNS-name
     * lookup; it must be set before that call, since a null value throws there.
     */
    private String filestystemtypes;

    public String getFilestystemtypes() {
        return filestystemtypes;
    }

    public void setFilestystemtypes(String filestystemtypes) {
        this.filestystemtypes = filestystemtypes;
    }

    public long getLastRecordNumber() {
        return lastRecordNumber;
    }

    public void setLastRecordNumber(long lastRecordNumber) {
        this.lastRecordNumber = lastRecordNumber;
    }

    /**
     * The with methods allow chained setup, for example new AmazonObj(k, s,
     * r).withDomainName(d).withComputerName(c), each returning this same object.
     */
    public AmazonObj withLastRecordNumber(long lastRecordNumber) {
        this.setLastRecordNumber(lastRecordNumber);
        return this;
    }

    public String getDomainDnsName() {
        return domainDnsName;
    }

    public void setDomainDnsName(String domainDnsName) {
        this.domainDnsName = domainDnsName;
    }

    public AmazonObj withDomainDnsName(String domainDnsName) {
        this.setDomainDnsName(domainDnsName);
        return this;
    }

    public String getComputerName() {
        return computerName;
    }

    public void setComputerName(String computerName) {
        this.computerName = computerName;
    }

    public AmazonObj withComputerName(String computerName) {
        this.setComputerName(computerName);
        return this;
    }

    public Long getRecentEventTime() {
        return recentEventTime;
    }

    public void setRecentEventTime(Long recentEventTime) {
        this.recentEventTime = recentEventTime;
    }

    public AmazonObj withRecentEventTime(Long recentEventTime) {
        this.setRecentEventTime(recentEventTime);
        return this;
    }

    public String getObject_guid() {
        return object_guid;
    }

    public void setObject_guid(String object_guid) {
        this.object_guid = object_guid;
    }

    public AmazonObj withObject_guid(String object_guid) {
        this.setObject_guid(object_guid);
        return this;
    }

    public String getFileSystemName() {
        return fileSystemName;
    }

    public void setFileSystemName(String fileSystemName) {
        this.fileSystemName = fileSystemName;
    }

    public AmazonObj withFileSystemName(String fileSystemName) {
        this.setFileSystemName(fileSystemName);
        return this;
    }

    /**
     * Read to build the BasicAWSCredentials in fetchFileSystems and passed to the event fetch in
     * run.
     */
    public String getAccessKeyID() {
        return accessKeyID;
    }

    public void setAccessKeyID(String accessKeyID) {
        this.accessKeyID = accessKeyID;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public void setSecretAccessKey(String secretAccessKey) {
        this.secretAccessKey = secretAccessKey;
    }

    /**
     * Passed to AmazonFSxClientBuilder.withRegion in fetchFileSystems and to the event fetch in
     * run.
     */
    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Stores the given list by reference; fetchFileSystems passes a newly built list on each call.
     */
    public void setFileSystemNames(ArrayList<HashMap<String, String>> fileSystemNames) {
        this.fileSystemNames = fileSystemNames;
    }

    /**
     * Null until fetchFileSystems completes; after that it is a list, possibly empty.
     */
    ArrayList<HashMap<String, String>> fileSystemNames = null;

    public String getDnsName() {
        return dnsName;
    }

    public void setDnsName(String dnsName) {
        this.dnsName = dnsName;
    }

    public AmazonObj withDnsName(String dnsName) {
        this.setDnsName(dnsName);
        return this;
    }

    public String getAuditLogDestination() {
        return auditLogDestination;
    }

    public void setAuditLogDestination(String auditLogDestination) {
        this.auditLogDestination = auditLogDestination;
    }

    public AmazonObj withAuditLogDestination(String auditLogDestination) {
        this.setAuditLogDestination(auditLogDestination);
        return this;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public AmazonObj withDomainName(String domainName) {
        this.setDomainName(domainName);
        return this;
    }

    /**
     * Access key, secret and region are the only fields set here; they have no with methods, so
     * they change later only through the plain setters.
     */
    public AmazonObj(String accessKeyID, String secretAccessKey, String region) {
        this.accessKeyID = accessKeyID;
        this.secretAccessKey = secretAccessKey;
        this.region = region;
    }

    /**
     * Returns the stored list itself, so changes made by the caller are seen by this object.
     */
    public ArrayList<HashMap<String, String>> getFileSystemNames() {
        return fileSystemNames;
    }
}
