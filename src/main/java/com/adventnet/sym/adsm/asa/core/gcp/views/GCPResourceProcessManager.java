/*
 * Maps a string key of the form prefix#name, which names a kind of GCP resource record, to the
 * ResourceProcessor that handles that kind. The table is built once, when the class is first
 * loaded, and is held in one public static map. There are no methods, so callers read the map
 * directly and pick a processor with a get on the key. Every processor object is created at load
 * time and then shared by each caller that looks up its key. A key that is not in the table gives
 * null from get rather than a default processor.
 */
package com.adventnet.sym.adsm.asa.core.gcp.views;

import com.adventnet.sym.adsm.asa.core.ResourceProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.GCPIamProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.OrganizationProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.ProjectProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.apikeys.ActiveServicesProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.apikeys.ApiKeysListProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.appengine.AppProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.bigquery.BigQueryDatsetProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.bigquery.BiqQueryProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.bigtable.BigTableInstanceProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.bucket.BucketLifecycleProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.bucket.BucketProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.cloudbuild.TriggerProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.composer.EnvironmentProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.compute.AutoScalerProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.compute.BatchProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.compute.DiskProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.compute.ImageProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.compute.InstanceGroupManagerProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.compute.InstanceGroupProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.compute.ResourcePolicyProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.compute.SnapShotProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.compute.VMProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.cryptographickeys.CryptographickeysProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.dataflow.JobProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.dataproc.DataprocProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.deploymentmanager.DeploymentProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.dns.DnsManagedZoneProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.filestore.InstanceProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.function.CloudFunctionProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.iam.IAMProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.iam.ServiceAccountKeyProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.iam.ServiceAccountProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.kubernetes.ClusterProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.kubernetes.NodePoolsProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.kubernetes.OauthScopesProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.loadbalancer.BackendServiceProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.loadbalancer.SslPolicyProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.logging.AlertPolicyProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.logging.MetricsProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.logging.SinksProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.nat.CloudNatListProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.pubsub.SubscriptionProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.pubsub.TopicProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.run.CloudRunProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.run.StatusConditionProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.spanner.SpannerInstanceProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.sql.SQLBackupRunProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.sql.SQLDatabaseProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.sql.SQLProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.sql.SQLUserProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.vpc.DNSPolicyProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.vpc.FirewallProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.vpc.ProjectComputeProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.vpc.SharedVPCProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.vpc.VPCPeeringProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.vpc.VPCProcessor;
import com.adventnet.sym.adsm.asa.core.gcp.processors.vpc.VPCSubnetProcessor;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * The class holds only the static table, and its instances carry no state of their own. The map is
 * a plain HashMap with no synchronization and no unmodifiable wrapper, so any write to it changes
 * the table for every user. Its iteration order is the HashMap's own and does not follow the order
 * of the rows below. Several keys map to the same processor class, such as the three
 * SSL-policy-related compute keys. Each row builds its own instance, so those keys hold separate
 * objects of that class rather than one shared object.
 */
public class GCPResourceProcessManager {
    /**
     * MapUtils.putAll reads each inner two-element array with the key at index 0 and the processor
     * at index 1, puts them into the new HashMap in row order, and returns that same map. Because
     * the puts run in order, a key listed twice keeps the processor from its later row. For
     * example, "dns#policy" appears in two rows, so the map ends with one entry for it, holding
     * the second DNSPolicyProcessor. Keys match exactly and are case-sensitive, so "run#Service"
     * does not match "run#service". The alloyDb rows spell out ClusterProcessor by its full
     * package because the imported simple name ClusterProcessor refers to the kubernetes one.
     */
    public static final Map<String, ResourceProcessor> PROCESSORS = MapUtils.putAll(new HashMap<String, ResourceProcessor>(), new Object[][]{
            {"compute#instance", new VMProcessor()},
            {"gcp#project", new ProjectProcessor()},
            {"compute#disk", new DiskProcessor()},
            {"compute#firewall", new FirewallProcessor()},
            {"compute#network", new VPCProcessor()},
            {"compute#subnetwork", new VPCSubnetProcessor()},
            {"dns#policy", new DNSPolicyProcessor()},
            {"bigquery#tableList", new BiqQueryProcessor()},
            {"bigquery#table", new BiqQueryProcessor()},
            {"bigquery#dataset", new BigQueryDatsetProcessor()},
            {"dns#policy", new DNSPolicyProcessor()},
            {"compute#image", new ImageProcessor()},
            {"compute#instanceGroup", new InstanceGroupProcessor()},
            {"compute#autoscaler", new AutoScalerProcessor()},
            {"iam#roles",new IAMProcessor()},
            {"compute#snapshot",new SnapShotProcessor()},
            {"compute#instanceGroupManager",new InstanceGroupManagerProcessor()},
            {"compute#resourcePolicy", new ResourcePolicyProcessor()},
            {"iam#auditconfig", new IAMProcessor()},
            {"iam#serviceaccount", new ServiceAccountProcessor()},
            {"iam#serviceaccountkey", new ServiceAccountKeyProcessor()},
            {"storage#bucket", new BucketProcessor()},
            {"bucket#lifecycle",new BucketLifecycleProcessor()},
            {"encryption#cryptographickeys", new CryptographickeysProcessor()},
            {"sql#instance", new SQLProcessor()},
            {"sql#user", new SQLUserProcessor()},
            {"sql#backupRun", new SQLBackupRunProcessor()},
            {"sql#databaseFlags", new SQLDatabaseProcessor()},
            {"cloud#function", new CloudFunctionProcessor()},
            {"service#policy", new GCPIamProcessor()},
            {"project#metrics", new MetricsProcessor()},
            {"alert#policy", new AlertPolicyProcessor()},
            {"organization#info", new OrganizationProcessor()},
            {"log#sinks", new SinksProcessor()},
            {"vpc#peering", new VPCPeeringProcessor()},
            {"vpc#shared", new SharedVPCProcessor()},
            {"compute#project", new ProjectComputeProcessor()},
            {"kubernetes#clusters", new ClusterProcessor()},
            {"clusters#nodes", new NodePoolsProcessor()},
            {"clusters#oauthscopes", new OauthScopesProcessor()},
            {"composer#environment", new EnvironmentProcessor()},
            {"app#engine", new AppProcessor()},
            {"cloud#dataproc", new DataprocProcessor()},
            {"run#Service", new CloudRunProcessor()},
            {"service#condition", new StatusConditionProcessor()},
            {"bigtable#instance", new BigTableInstanceProcessor()},
            {"dns#managedZone", new DnsManagedZoneProcessor()},
            {"api#keyslist", new ApiKeysListProcessor()},
            {"service#enabledlist", new ActiveServicesProcessor()},
            {"compute#nat", new CloudNatListProcessor()},
            {"compute#urlMap", new SslPolicyProcessor()},
            {"compute#sslPolicy", new SslPolicyProcessor()},
            {"compute#targetHttpsProxy", new SslPolicyProcessor()},
            {"compute#backendService", new BackendServiceProcessor()},
            {"compute#backendservicecdnpolicy", new BackendServiceProcessor()},
            {"pubsub#topic", new TopicProcessor()},
            {"pubsub#subscriptions", new SubscriptionProcessor()},
            {"dataflow#job", new JobProcessor()},
            {"batch#job", new BatchProcessor()},
            {"batch#jobtask", new BatchProcessor()},
            {"spanner#instance", new SpannerInstanceProcessor()},
            {"filestore#instance", new InstanceProcessor()},
            {"deploymentmanager#deployment", new DeploymentProcessor()},
            {"build#trigger", new TriggerProcessor()},
            {"alloyDb#cluster", new com.adventnet.sym.adsm.asa.core.gcp.processors.alloydb.ClusterProcessor()},
            {"alloyDb#instance", new com.adventnet.sym.adsm.asa.core.gcp.processors.alloydb.ClusterProcessor()},
    });

}
