/*
 * Discovers Amazon FSx file systems for a stored AWS account and runs event collection for one of
 * them. fetchFileSystems builds an FSx client from the key, secret and region held in the shared
 * AmazonObj. It keeps only the file systems whose DNS name, or first DNS alias, is already
 * recorded in ADSMComputerGeneralDetails for the object's domain, and writes the kept entries back
 * into that same AmazonObj. The static fetchAuditLogDestination fills a JSON parameter object,
 * optionally from AUDAmazonServerDetails, and then adds the matching file system's audit log
 * destination. run, used when an instance is handed to a thread, passes the AmazonObj fields to
 * AmazonFSxEventFetch and records the status.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.amazonfsx;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.eventcollection.AmazonFSxEventFetch;
import com.adventnet.sym.adsm.auditing.server.eventcollection.EventDataHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.fsx.AmazonFSx;
import com.amazonaws.services.fsx.AmazonFSxClientBuilder;
import com.amazonaws.services.fsx.model.Alias;
import com.amazonaws.services.fsx.model.DescribeFileSystemsRequest;
import com.amazonaws.services.fsx.model.DescribeFileSystemsResult;
import com.amazonaws.services.fsx.model.FileSystem;
import com.amazonaws.services.fsx.model.Tag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AmazonFetchData implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(AmazonFetchData.class.getName());
    /**
     * Holds the settings every method of this instance reads and receives the result list of
     * fetchFileSystems; the constructor stores the caller's object by reference, so both sides see
     * the same state.
     */
    AmazonObj dataFetch = null;

    public AmazonFetchData(AmazonObj ob) {
        this.dataFetch = ob;
    }

    /**
     * Lists the file systems visible to the stored credentials in the stored region, then replaces
     * the AmazonObj's file system list with the matched ones, each a map with FILESYSTEM_DNSNAME,
     * FILESYSTEM_NAME and DNS_NAME. Failures from the AWS call or the database lookup propagate to
     * the caller, and the list is set only if the whole loop finishes.
     */
    public void fetchFileSystems() throws Exception {

        BasicAWSCredentials awsCreds = new BasicAWSCredentials(dataFetch.getAccessKeyID(), dataFetch.getSecretAccessKey());

        AmazonFSx fsx = AmazonFSxClientBuilder
                .standard()
                .withRegion(dataFetch.getRegion())
                .withCredentials(new AWSStaticCredentialsProvider(awsCreds))
                .build();

        List<String> l1 = new ArrayList<>();

        DescribeFileSystemsRequest dfsr = new DescribeFileSystemsRequest();
        // No IDs are given, so the request does not name particular file systems; only the file
        // systems returned by this single call are examined.
        dfsr.setFileSystemIds(l1);

        DescribeFileSystemsResult res = fsx.describeFileSystems(dfsr);
        List<FileSystem> fs = res.getFileSystems();
        ArrayList<HashMap<String, String>> fileSystemList = new ArrayList<HashMap<String, String>>();

        String auditEventLogDestination = null;

        for (int i = 0; i < fs.size(); i++) {
            HashMap valueMap = new HashMap();
            FileSystem f = fs.get(i);
            List<String> fsAliases = new ArrayList<>();
            // The value of the file system's first tag serves as its name; a file system with no
            // tags makes get(0) throw, which ends the whole method before any list is stored.
            String filesytemname = f.getTags().get(0).getValue();

            String domainName = dataFetch.getDomainName();

            // Type "2" takes the alias path below, and any other value uses the file system's own
            // DNS name; a null type throws here.
            if (dataFetch.getFilestystemtypes().equals("2")) {

                // Only file systems with no self-managed directory configuration and with an alias
                // list are considered on this path; others are skipped without a log entry. Only
                // the first alias is looked up, so a computer row matching a later alias does not
                // cause the file system to be added.
                if ((f.getWindowsConfiguration().getSelfManagedActiveDirectoryConfiguration() == null) && (f.getWindowsConfiguration().getAliases() != null)) {
                    //Get DNS Name of Amazon AD Managed Filesystem  
                    List<Alias> dnsAliasList = f.getWindowsConfiguration().getAliases();
                    String dnsAliasName = dnsAliasList.get(0).getName();

                    // A row must exist whose DNS_NAME equals the alias and whose DOMAIN_NAME
                    // equals the configured domain; for example, alias A in domain D is kept only
                    // if one row carries both A and D.
                    Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), dnsAliasName, 0);
                    Criteria criteria1 = criteria.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0));
                    DataObject msObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria1);

                    if (!msObj.isEmpty()) {

                        valueMap.put("FILESYSTEM_DNSNAME", dnsAliasName);
                        valueMap.put("FILESYSTEM_NAME", filesytemname);
                        // The same alias goes under both DNS keys, so readers of either key get
                        // the name that matched the computer row.
                        valueMap.put("DNS_NAME", dnsAliasName);
                        fileSystemList.add(valueMap);
                    } else {

                        LOGGER.log(Level.INFO, "AWS MANAGED AD:searching for dnsaliasname {0} in adsmcomputergeneraldetails and it is not present. Add the Computer Object DNS Name in AmazonFSx Console under DNS aliases For this fileSystem {1} .", new Object[]{dnsAliasName, filesytemname});
                    }
                }
            } else {

                // Outside the alias path the match uses the DNS name FSx reports for the file
                // system, against the same table and the same domain filter.
                Criteria criteria = new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DNS_NAME"), f.getDNSName(), 0);
                Criteria criteria1 = criteria.and(new Criteria(Column.getColumn("ADSMComputerGeneralDetails", "DOMAIN_NAME"), domainName, 0));
                DataObject msObj = CommonUtil.getPersistence().get("ADSMComputerGeneralDetails", criteria1);

                if (!msObj.isEmpty()) {

                    valueMap.put("FILESYSTEM_DNSNAME", f.getDNSName());
                    valueMap.put("FILESYSTEM_NAME", filesytemname);
                    valueMap.put("DNS_NAME", f.getDNSName());
                    fileSystemList.add(valueMap);

                } else {
                    LOGGER.log(Level.INFO, "SELF MANAGED AD:searching for dnsname {0} in adsmcomputergeneraldetails and it is not present.Update the Computer Objects", f.getDNSName());
                }

            }
        }
        // Replaces any earlier list; when nothing matched, the AmazonObj gets an empty list rather
        // than null.
        dataFetch.setFileSystemNames(fileSystemList);
    }

    /**
     * Adds AuditLogDestination to pageInputParams for the file system it names, changing the
     * passed object in place. Every exception is caught and printed, so the caller can tell the
     * outcome only by whether that key is present.
     */
    public static void fetchAuditLogDestination(JSONObject pageInputParams) {
        try {
            String action = pageInputParams.optString("action");

            String domainName = pageInputParams.optString("domainName");

            // For the addshare action the credentials, region and names come from the
            // AUDAmazonServerDetails row stored for the given host name and domain. For other
            // actions, or when no row is found, the caller must already have put AmazonAcesskeyid,
            // AmazonSecretaccesskey and AmazonRegion.
            if (action.equals("addshare")) {
                String filesystemName = pageInputParams.optString("hostName");

                Criteria crit = new Criteria(Column.getColumn("AUDAmazonServerDetails", "FILESYSTEM_NAME"), filesystemName, 0);
                Criteria crt2 = crit.and(new Criteria(Column.getColumn("AUDAmazonServerDetails", "DOMAIN_NAME"), domainName, 0));
                DataObject dob = CommonUtil.getPersistence().get("AUDAmazonServerDetails", crt2);

                if (!dob.isEmpty()) {
                    Row row = dob.getFirstRow("AUDAmazonServerDetails");
                    pageInputParams.put("AmazonAcesskeyid", row.get("ACCESS_KEYID"));
                    pageInputParams.put("AmazonSecretaccesskey", row.get("SECRET_ACCESS_KEY"));
                    pageInputParams.put("AmazonRegion", row.get("REGION"));
                    // hostName is overwritten with the stored DNS name, and hostGuid and
                    // fileSystemName both get the stored file system name, so the name check below
                    // can match on either form.
                    pageInputParams.put("hostName", row.get("DNS_NAME"));
                    pageInputParams.put("hostGuid", row.get("FILESYSTEM_NAME"));
                    pageInputParams.put("fileSystemName", row.get("FILESYSTEM_NAME"));
                }
            }

            BasicAWSCredentials awsCreds = new BasicAWSCredentials(pageInputParams.optString("AmazonAcesskeyid"), pageInputParams.optString("AmazonSecretaccesskey"));
            AmazonFSx fsx = AmazonFSxClientBuilder
                    .standard()
                    .withRegion(pageInputParams.optString("AmazonRegion"))
                    .withCredentials(new AWSStaticCredentialsProvider(awsCreds))
                    .build();

            List<String> l1 = new ArrayList<>();
            DescribeFileSystemsRequest dfsr = new DescribeFileSystemsRequest();
            dfsr.setFileSystemIds(l1);

            DescribeFileSystemsResult res = fsx.describeFileSystems(dfsr);
            List<FileSystem> fs = res.getFileSystems();
            List<String> fsAliases = new ArrayList<>();
            String auditEventLogDestination = null;

            for (int i = 0; i < fs.size(); i++) {
                FileSystem f = fs.get(i);

                // The destination is read before the name check, so a file system without a
                // Windows or audit log configuration throws and stops the search even when it is
                // not the one sought.
                auditEventLogDestination = f.getWindowsConfiguration().getAuditLogConfiguration().getAuditLogDestination();
                List<String> fsAliases1 = new ArrayList<>();
                String filesytemname = f.getTags().get(0).getValue();

                // The first tag's value is compared with hostGuid, hostName and fileSystemName,
                // and the loop stops at the first hit; with no hit, AuditLogDestination is never
                // set.
                if (filesytemname.equals(pageInputParams.optString("hostGuid")) || filesytemname.equals(pageInputParams.optString("hostName")) || filesytemname.equals(pageInputParams.optString("fileSystemName"))) {

                    pageInputParams.put("AuditLogDestination", auditEventLogDestination);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status messages are keyed by the stored computer and domain names, and the dcStatusP entry
     * for the stored file system name is set to 0 on every path, including after an exception.
     */
    @Override
    public void run() {
        String message = "adap.common.text.status_msg.running";
        try {
            EventDataUtil.updateEventLogMessage(message, dataFetch.getComputerName(), dataFetch.getDomainName());
            // Recent event time and last record number are passed through from AmazonObj
            // unchanged; AmazonFSxEventFetch does the actual collection.
            AmazonFSxEventFetch.FetchFSxlogs(dataFetch.getAccessKeyID(), dataFetch.getSecretAccessKey(), dataFetch.getRegion(), dataFetch.getRecentEventTime(), dataFetch.getFileSystemName(), dataFetch.getDnsName(), dataFetch.getAuditLogDestination(), dataFetch.getComputerName(), dataFetch.getDomainName(), dataFetch.getDomainDnsName(), dataFetch.getLastRecordNumber());
            message = "adap.common.text.status_msg.success";
            EventDataUtil.updateEventLogMessage(message, dataFetch.getComputerName(), dataFetch.getDomainName());
            EventDataHandler.getInstance().dcStatusP.put(dataFetch.getFileSystemName(), 0);

        } catch (Exception e) {
            EventDataHandler.getInstance().dcStatusP.put(dataFetch.getFileSystemName(), 0);
            // The exception message is written as the status, but the finally block then writes
            // message again, and after a failed fetch that variable still holds the running key.
            EventDataUtil.updateEventLogMessage(e.getMessage(), dataFetch.getComputerName(), dataFetch.getDomainName());
            e.printStackTrace();
        } finally {
            EventDataHandler.getInstance().dcStatusP.put(dataFetch.getFileSystemName(), 0);
            EventDataUtil.updateEventLogMessage(message, dataFetch.getComputerName(), dataFetch.getDomainName());
        }
    }
}
