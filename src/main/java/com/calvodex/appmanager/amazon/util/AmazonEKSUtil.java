/*
 * Drives the AWS CLI and kubectl against an EKS cluster and turns their output into metric rows
 * for the monitor. callMain reads the monitor properties, and getKubectlData checks that both
 * tools answer. getResultForAllCommands then writes a temporary kubeconfig, points it at the
 * configured proxy when one applies, and runs a fixed list of kubectl commands. It keeps parsed
 * JSON in commandResponse and the plain-text node description in nodeResponse.
 * parseAndSetPerformanceData then runs the per-table parsers in a set order, because later parsers
 * read instance maps that earlier ones fill. Results go into the caller's configMetrics,
 * tabularMetrics and tableHeaders maps, and problems go into the ErrorBuilder.
 */
package com.calvodex.appmanager.amazon.util;

import HTTPClient.HTTPConnection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.amazon.comm.EKSRequests;

import java.io.File;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.Vector;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-run state lives in instance fields: the raw command output, allocation percentages per pod
 * and per node taken from the node description, pod counts per node, and cluster totals. The
 * parsers write these fields and later parsers read them.
 */
public class AmazonEKSUtil {

    /**
     * Maps a pod-name fragment to the expected app label. podsType marks a pod as Default when its
     * name contains a key and its app label equals that key's value, ignoring case.
     */
    private static final HashMap<String, String> DEFAULT_PODS = new HashMap();
    /**
     * kubectl argument strings, run in this order. Each string is also the exact key under which
     * its parsed JSON is stored in commandResponse, so a parser that looks up a result must use
     * the identical text.
     */
    private static final ArrayList<String> KUBECTL_COMMANDS = new ArrayList();

    /**
     * Parsed JSON output per command string; a command whose output is not valid JSON gets no
     * entry here.
     */
    private final HashMap<String, JSONObject> commandResponse = new HashMap<>();
    /**
     * Lines of the "describe nodes" text output, filled when that command's output fails JSON
     * parsing. When that never happens the list stays empty and getNodeResponseDetails finds
     * nothing to walk.
     */
    private List<String> nodeResponse = new Vector();
    /**
     * The list that getAllocatedResourceDetail appends node percentages to. getNodeResponseDetails
     * replaces it with a fresh list before each node's allocation lines and then stores it in
     * nodeMemory under the current node name.
     */
    private ArrayList<Integer> nodeMemoryValue;
    /**
     * Percentages per pod, keyed "namespace/podName". The node description fills this map and
     * getPodsMemoryDetails reads it.
     */
    private final HashMap<String, ArrayList<Integer>> podsMemory = new HashMap<>();
    /**
     * Per node name, the parenthesised percentages from its allocated-resources block in the order
     * they appear: CPU request, CPU limit, memory request, memory limit.
     */
    private final HashMap<String, ArrayList<Integer>> nodeMemory = new HashMap<>();

    /**
     * Per node name, the number of pods whose namespace equals "Kube-System", ignoring case;
     * nksPodsCount counts all other pods. getPodsDetails fills both maps and getNodeDetails reads
     * them.
     */
    private final HashMap<String, Integer> ksPodsCount = new HashMap<>();
    private final HashMap<String, Integer> nksPodsCount = new HashMap<>();
    /**
     * The containerStatuses array per pod name. getPodsDetails fills it and getContainerDetails
     * turns it into rows.
     */
    private final HashMap<String, JSONArray> containerResponse = new HashMap<>();

    /**
     * usedPodsCount is the number of pod items, and totalPodsCount sums each node's allocatable
     * pod capacity. The node counts come from node labels. Together these values feed the summary
     * values written at the end of parseAndSetPerformanceData.
     */
    private int usedPodsCount = 0, masterNodeCount = 0, workerNodeCount = 0, totalPodsCount = 0;
    /**
     * Sums of each node's CPU and memory request percentages, later divided by the node count.
     */
    private int clusterCPUAlloc = 0, clusterMemoryAlloc = 0;

    /**
     * DB resource id of the node being processed. It is reset to 0 for each node and used when
     * node thresholds are applied.
     */
    private int nodeResourceId;
    /**
     * Per-node flags and joined condition messages, set by checkNodeConitions. getNodeDetails
     * resets them before it calls appendNodeConditions for each node that has a conditions array.
     */
    private boolean nodeRowCritical, nodeRowWarning;
    private StringJoiner nodeCustomRC;
    /**
     * AWS region from the monitor properties. It is used for the update-kubeconfig command, the
     * CLI environment and the CloudWatch requests.
     */
    private String region;
    /**
     * Condition type mapped to status, and condition type mapped to message, for the node being
     * processed. appendNodeConditions rebuilds both maps.
     */
    private HashMap<String, String> nodeConditions, nodeConditionMessage;
    /**
     * Applies the node threshold results from appendNodeConditions.
     */
    private final AMThresholdApplier applyThreshold = new AMThresholdApplier();

    /**
     * Caller-owned maps this class writes into: scalar values go in configMetrics, one rows map
     * per table name goes in tabularMetrics, and the column set per table name goes in
     * tableHeaders. configMetrics must already hold ClusterEndpoint and ClusterARN for callMain to
     * go on.
     */
    private final Map<String, String> configMetrics, cwMetrics;
    private final Map<String, Map<String, Map<String, String>>> tabularMetrics;
    private final Map<String, Set<String>> tableHeaders;
    /**
     * Collects user-facing errors; each failure path here adds one error with a message key and
     * its arguments.
     */
    private final ErrorBuilder errorBuilder;
    /**
     * Source of the credentials, region, cluster name, resource id, poll interval and timeout.
     */
    private final Properties monitorProps;

    /**
     * Parsed from the "resourceid" property in callMain. It appears in the log lines and is passed
     * to each external command run.
     */
    private long resourceId;
    /**
     * Value of RESOURCETYPE, passed to CloudWatchAPIRequests.getMetricData.
     */
    private String monitorType;

    /**
     * Shared helper that runs external commands with a timeout and an optional map of environment
     * variables.
     */
    private final CloudUtility cloudUtility = CloudUtility.getInstance();

    /**
     * Keeps references to the caller's maps, so everything the parsers put into them is visible to
     * the caller after callMain returns.
     */
    public AmazonEKSUtil(final Map<String, String> configMetrics, final Map<String, String> cwMetrics, final Map<String, Map<String, Map<String, String>>> tabularMetrics, final Map<String, Set<String>> tableHeaders, final ErrorBuilder errorBuilder, final Properties monitorProps) {
        this.configMetrics = configMetrics;
        this.cwMetrics = cwMetrics;
        this.tabularMetrics = tabularMetrics;
        this.tableHeaders = tableHeaders;
        this.errorBuilder = errorBuilder;
        this.monitorProps = monitorProps;
    }

    static {
        // The version output supplies the serverVersion fields that getClusterDetails reads.
        KUBECTL_COMMANDS.add("version -o json");
        KUBECTL_COMMANDS.add("get namespaces -o json");
        KUBECTL_COMMANDS.add("get componentstatuses -o json --all-namespaces");
        KUBECTL_COMMANDS.add("get nodes -o json");
        KUBECTL_COMMANDS.add("get pods -o json --all-namespaces");
        KUBECTL_COMMANDS.add("get services -o json --all-namespaces");
        KUBECTL_COMMANDS.add("get deployments -o json --all-namespaces");
        KUBECTL_COMMANDS.add("get persistentvolumes -o json --all-namespaces");
        KUBECTL_COMMANDS.add("get persistentvolumeclaims -o json --all-namespaces");
        // This command prints plain text rather than JSON, so its output reaches nodeResponse
        // through the JSON-parse failure path. It is last in the list, so it runs only when no
        // earlier command hit an error that ends the loop.
        KUBECTL_COMMANDS.add("describe nodes");

        // key -> podsName, value -> app
        DEFAULT_PODS.put("kube-proxy", "kube-proxy");
        DEFAULT_PODS.put("kube-flannel-ds", "flannel");
        DEFAULT_PODS.put("coredns", "kube-dns");
        DEFAULT_PODS.put("kubernetes-dashboard", "kubernetes-dashboard");
        // A "-" value matches pods that have no app or k8s-app label, because getPodsDetails
        // leaves podApp as "-" in that case.
        DEFAULT_PODS.put("kube-scheduler", "-");
        DEFAULT_PODS.put("kube-controller", "-");
        DEFAULT_PODS.put("kube-apiserver", "-");
        DEFAULT_PODS.put("etcd", "-");
    }

    /**
     * Static pre-check of the monitor settings. Authentication is "failed", with the timeout
     * message, when the timeout property is missing, is not an integer, or is below 30; otherwise
     * it is "passed". For example "20" fails the range check, "abc" fails in parseInt, and "60"
     * passes.
     */
    public static Properties checkAuthentication(final Properties monitorProps) {
        final Properties authResult = new Properties();
        String authentication = "passed";

        final String resourceID = monitorProps.getProperty("resourceid");
        final String errorMessage= FormatUtil.getString("am.amazon.eks.eks.timeout");
        try {
            final int timeout = Integer.parseInt(monitorProps.getProperty("timeout"));
            // The bound is inclusive: 30 passes and 29 fails.
            if(timeout < 30) {
                authentication = "failed";
                authResult.setProperty("error", errorMessage);
            }
        } catch (Exception e) {
            // A missing property also lands here, because Integer.parseInt(null) throws
            // NumberFormatException.
            authentication = "failed";
            authResult.setProperty("error", errorMessage);
            AMLog.debug("AmazonMonitor::EKS::["+ resourceID +"]::checkAuthentication()::Error in validating timeout field in EKS. Value::"+ monitorProps.getProperty("timeout"));
            e.printStackTrace();
        }


        // The result always carries the authentication key; the error key is present only on
        // failure.
        authResult.setProperty("authentication", authentication);
        return authResult;
    }

    /**
     * Entry point for one collection run. It reads the credentials, region, cluster name and type
     * from monitorProps, and it goes on to kubectl only when configMetrics holds a usable endpoint
     * and ARN.
     */
    public void callMain() {
        final String accessKey = monitorProps.getProperty("accessKey");
        final String secretAccessKey = monitorProps.getProperty("Password");
        // Kept in fields because the later steps read region and monitorType from there instead of
        // taking them as arguments.
        region = monitorProps.getProperty("REGION");
        final String clusterName = monitorProps.getProperty("EKSClusterName");
        monitorType = monitorProps.getProperty("RESOURCETYPE");
        try {
            // A non-numeric resourceid, pollintervalinmin or timeout throws here and is logged, so
            // no kubectl work happens for that run.
            resourceId = Long.parseLong(monitorProps.getProperty("resourceid"));
            int pollInterval = Integer.parseInt(monitorProps.getProperty("pollintervalinmin"));
            final int timeout = Integer.parseInt(monitorProps.getProperty("timeout"));
            String clusterEndpoint = configMetrics.get("ClusterEndpoint");
            final String clusterARN = configMetrics.get("ClusterARN");
            // Collection runs only when the endpoint and the ARN are both non-blank and neither
            // equals the "N.D" marker that configMetrics holds for unknown values.
            if (StringUtils.isNoneBlank(clusterARN, clusterEndpoint) && !"N.D".equals(clusterEndpoint) && !"N.D".equals(clusterARN)) {
                if (clusterEndpoint.contains("//")) {
                    // Drops everything up to and including the last "//", so a value with a scheme
                    // prefix becomes the bare host that setProxyUrl resolves and matches against
                    // the non-proxy list.
                    clusterEndpoint = clusterEndpoint.substring(clusterEndpoint.lastIndexOf("//") + 2);
                }
                getKubectlData(clusterName, accessKey, secretAccessKey, timeout, clusterARN, clusterEndpoint, pollInterval);
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::[" + resourceId + "]::callMain()::Error in getting kubectl data for cluster " + clusterName);
            e.printStackTrace();
        }
    }

    /**
     * Runs the commands only when both tools respond, passing the credentials through environment
     * variables. It then parses the results when at least one command produced JSON.
     */
    private void getKubectlData(final String clusterName, final String accessKey, final String secretAccessKey, final int timeout, final String clusterARN, final String clusterEndpoint, @SuppressWarnings("unused") int pollInterval) {
        try {

            if (isAWSCLIAndKubectlInstalled(timeout)) {
                // The access key, the secret and the region reach the aws and kubectl processes
                // only as these environment variables, not as command arguments.
                final Map<String, String> awsEnvironmentVariables = new HashMap<>();
                awsEnvironmentVariables.put("AWS_ACCESS_KEY_ID", accessKey);
                awsEnvironmentVariables.put("AWS_SECRET_ACCESS_KEY", secretAccessKey);
                awsEnvironmentVariables.put("AWS_DEFAULT_REGION", region);

                getResultForAllCommands(clusterName, timeout, clusterARN, clusterEndpoint, awsEnvironmentVariables);
                // Parsing is skipped when no command returned JSON, so in that case no tables or
                // summary values are written for this run.
                if (!commandResponse.isEmpty()) parseAndSetPerformanceData(clusterName);
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::[" + resourceId + "]::getKubectlData()::Error in getting kubectl data for cluster " + clusterName);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the "aws --version" output contains "aws-cli" and the "kubectl
     * version --client" output contains "Client Version". The aws check runs first, so when
     * aws-cli is missing that is what gets reported and kubectl is not probed. Each failure adds
     * one error that names the missing tool.
     */
    private boolean isAWSCLIAndKubectlInstalled(final int timeout) {
        final String awsInstalled = cloudUtility.getOutputForCommand("aws", timeout, null, Collections.singletonList("--version"), resourceId, true);
        if (!StringUtils.isBlank(awsInstalled) && awsInstalled.contains("aws-cli")) {
            final String kubectlInstalled = cloudUtility.getOutputForCommand("kubectl", timeout, null, Arrays.asList("version --client".split(" ")), resourceId, true);
            if (!StringUtils.isBlank(kubectlInstalled) && kubectlInstalled.contains("Client Version")) {
                return true;
            } else {
                AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::isAWSCLIAndKubectlInstalled()::Unable to find kubectl::Response="+ kubectlInstalled);
                errorBuilder.addError(3, null, "am.amazon.eks.aws.cli.kubectl.not.installed", new String[]{"kubectl"});
            }
        } else {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::isAWSCLIAndKubectlInstalled()::Unable to find aws-cli::Response="+ awsInstalled);
            errorBuilder.addError(3, null, "am.amazon.eks.aws.cli.kubectl.not.installed", new String[]{"aws-cli"});
        }
        return false;
    }

    /**
     * Writes a kubeconfig for the cluster into a randomly named file in the EKS config folder and
     * runs each entry of KUBECTL_COMMANDS against it. The finally block deletes the file whether
     * or not a step failed.
     */
    private void getResultForAllCommands(final String clusterName, final int timeout, final String clusterARN, final String clusterEndpoint, final Map<String, String> awsEnvironmentVariables) {
        File kubeFile = null;
        try {
            kubeFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.EKS_CONFIG_FOLDER, CloudUtility.getRandomFileName(AMSecurityUtil.AMFolders.EKS_CONFIG_FOLDER));
            // Appended to each kubectl command, so every command reads the temporary file instead
            // of the default kubeconfig.
            final String kubeconfigArg = " --kubeconfig \"" + kubeFile.getCanonicalPath() + "\"";
            // Each full command string is split on single spaces to form the argument list.
            final String kubeConfigResponse = cloudUtility.getOutputForCommand("aws", timeout, awsEnvironmentVariables, Arrays.asList((String.format("eks --region %s update-kubeconfig --name %s", region, clusterName) + kubeconfigArg).split(" ")), resourceId, true);

            // The update-kubeconfig output must mention an added or an updated context. Any other
            // output is classified into one error, and the method returns before running any
            // kubectl command.
            if (kubeConfigResponse == null || kubeConfigResponse.isEmpty() || (!kubeConfigResponse.contains("Added new context") && !kubeConfigResponse.contains("Updated context"))) {
                if (kubeConfigResponse == null) {
                    AMLog.debug("AmazonMonitor::EKS::[" + resourceId + "]::getResultForAllCommands()::Cluster:" + clusterName + "::Null response for kubectl command:: " + String.format("eks --region %s update-kubeconfig --name %s", region, clusterName));
                } else if ("Error: Timeout Exceeded".equals(kubeConfigResponse)) {
                    errorBuilder.addError(3, null, "am.amazon.eks.kubectl.timeout", new String[]{String.format("eks --region %s update-kubeconfig --name %s", region, clusterName)});
                } else if (kubeConfigResponse.contains("is not recognized") || kubeConfigResponse.contains("not found") || kubeConfigResponse.contains("No such file or directory")) {
                    errorBuilder.addError(3, null, "am.amazon.eks.aws.cli.kubectl.not.installed", new String[]{"aws-cli"});
                } else if (kubeConfigResponse.contains("Unable to connect to the server")) {
                    errorBuilder.addError(3, null, "am.amazon.eks.cluster.unable.connect", new String[]{""});
                } else {
                    errorBuilder.addError(3, null, "am.amazon.eks.kubectl.config", new String[]{kubeConfigResponse});
                }
                return;
            }
            // Runs before the data commands so that they all go through the proxy when one
            // applies.
            setProxyUrl(clusterARN, clusterEndpoint, clusterName, kubeconfigArg, timeout, awsEnvironmentVariables);
            for (String command : KUBECTL_COMMANDS) {
                @SuppressWarnings("UnusedAssignment") String result = null;
                try {
                    // Output that fails JSON parsing falls to the inner catch. There it is either
                    // kept as node description text or checked for a fatal error.
                    result = cloudUtility.getOutputForCommand("kubectl", timeout, awsEnvironmentVariables, Arrays.asList((command + kubeconfigArg).split(" ")), resourceId, true);
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            commandResponse.put(command, jsonObject);
                        } catch (Exception e) {
                            // Only this command's non-JSON text is kept; for the other commands,
                            // non-JSON output is dropped unless it matches one of the errors
                            // below.
                            if (command.equalsIgnoreCase("describe nodes")) {
                                nodeResponse = IOUtils.readLines(new StringReader(result));
                            }

                            // Each of the four checks below adds one error and breaks out of the
                            // loop, which skips the remaining commands. Output that matches none
                            // of them is ignored and the next command runs. Results already stored
                            // in commandResponse are kept and still parsed.
                            if (result.contains("is not recognized") || result.contains("not found") || result.contains("No such file or directory") || result.contains("cannot find the file")) {
                                errorBuilder.addError(3, null, "am.amazon.eks.aws.cmd.not.found", new String[]{""});
                                break;
                            } else if (result.contains("Unable to connect to the server")) {
                                errorBuilder.addError(3, null, "am.amazon.eks.cluster.unable.connect", new String[]{""});
                                break;
                            } else if (result.contains("Unauthorized") || result.contains("You must be logged in")) {
                                errorBuilder.addError(3, null, "am.amazon.eks.cluster.unauthorized", new String[]{""});
                                break;
                            } else if ("Error: Timeout Exceeded".equals(result)) {
                                errorBuilder.addError(3, null, "am.amazon.eks.kubectl.timeout", new String[]{command});
                                break;
                            }
                        }
                    } else {
                        // A null result skips the command without adding an error.
                        AMLog.debug("AmazonMonitor::EKS::[" + resourceId + "]::getResultForAllCommands()::Cluster:" + clusterName + "::Null response for kubectl command:: " + command);
                    }
                } catch (Exception e) {
                    AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getResultForAllCommands()::Cluster:"+ clusterName +"::Error in parsing result for kubectl command:: "+ command +"::Output="+ result);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::[" + resourceId + "]::getResultForAllCommands()::Cluster:" + clusterName + "::Error occured::" + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early return after a failed
            // update-kubeconfig; the boolean that delete returns is not checked.
            if (kubeFile != null && kubeFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                kubeFile.delete();
            }
        }
    }

    /**
     * Sets proxy-url on the kubeconfig cluster entry named by the ARN. This happens when the
     * global proxy setting is on and neither the endpoint nor its canonical host name is on the
     * non-proxy list. Failures are only logged, and the data commands run either way.
     */
    private void setProxyUrl(final String clusterARN, final String clusterEndpoint, final String clusterName, final String kubeconfigArg, final int timeout, final Map<String, String> awsEnvironmentVariables) {
        try {
            String fqdnHostName = clusterEndpoint;
            try {
                // When the lookup fails, the endpoint text itself is kept, so the non-proxy check
                // below still has a value.
                fqdnHostName = InetAddress.getByName(clusterEndpoint).getCanonicalHostName();
            } catch (Exception e) {
                AMLog.debug("AmazonMonitor::EKS::[" + resourceId + "]::setProxyUrl()::Cluster:" + clusterName + "::Exception while resolving canonical host name for endpoint=" + clusterEndpoint);
            }
            // Both names are trimmed and lower-cased before matching, and a match on either one
            // skips the proxy.
            if (DBUtil.getGlobalConfigValueasBoolean("useproxy") && !HTTPConnection.matchNonProxy(clusterEndpoint.trim().toLowerCase()) && !HTTPConnection.matchNonProxy(fqdnHostName.trim().toLowerCase())) {
                Properties proxyProps = ProxyUtil.getProxyProps();
                final String proxyHost = proxyProps.getProperty("host");
                final String proxyPort = proxyProps.getProperty("port");
                if (proxyHost != null && proxyPort !=null && !proxyHost.isEmpty() && !proxyPort.isEmpty()) {
                    final String proxyURL = "http://" + proxyHost + ":" + proxyPort;
                    final String proxyResponse = cloudUtility.getOutputForCommand("kubectl", timeout, awsEnvironmentVariables, Arrays.asList((String.format("config set clusters.%s.proxy-url %s", clusterARN, proxyURL) + kubeconfigArg).split(" ")), resourceId, true);
                    // Success is read from the output text; a missing marker is only logged and is
                    // not reported as an error.
                    if (!proxyResponse.contains("proxy-url\" set")) {
                        AMLog.debug("AmazonMonitor::EKS::[" + resourceId + "]::setPoxyUrl()::Cluster:" + clusterName + "::Unable to set proxy for Endpoint=" + clusterEndpoint + "::proxyURL::" + proxyURL + "::Response=" + proxyResponse);
                    }
                } else {
                    AMLog.debug("AmazonMonitor::EKS::[" + resourceId + "]::setPoxyUrl()::Cluster:" + clusterName + "::proxy host or port is null or empty::Endpoint=" + clusterEndpoint);
                }
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getProxyURL()::Cluster:"+ clusterName +"::Error in getting proxy properties::Message="+ e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The order matters. getNodeResponseDetails fills podsMemory and nodeMemory. getPodsDetails
     * reads podsMemory and fills the per-node pod counts and containerResponse. getNodeDetails
     * reads those counts and nodeMemory, and getContainerDetails reads containerResponse. Calling
     * any step before the step that fills its input leaves its columns at -1 or its table empty.
     */
    private void parseAndSetPerformanceData(final String clusterName) {
        try {
            getNodeResponseDetails();
            getNamespaceDetails();
            getPodsDetails();
            getNodeDetails();
            getServicesDetails();
            getClusterDetails();
            getContainerDetails();
            getComponentDetails();
            getDeploymentDetails();
            getPVDetails();
            getPVCDetails();

            // The node counts, the totals and the allocation sums used below are all set during
            // getPodsDetails and getNodeDetails.
            configMetrics.put("MasterNodeCount", String.valueOf(masterNodeCount));
            configMetrics.put("WorkerNodeCount", String.valueOf(workerNodeCount));

            configMetrics.put("UsedPodsCount", String.valueOf(usedPodsCount));
            configMetrics.put("TotalPodsCount", String.valueOf(totalPodsCount));

            // Gives -1 when totalPodsCount is 0, for example when no node reported allocatable
            // pods. 30 pods used out of 120 gives 0.25.
            final double podsCountPercentage = checkAndDivideValues(usedPodsCount, totalPodsCount);
            // A non-negative ratio is scaled to a percentage, so 0.25 becomes "25.0", and -1
            // becomes the "N.D" text. String.valueOf receives either a boxed double or that text.
            configMetrics.put("PodsCountPercentage", String.valueOf(podsCountPercentage >= 0 ? podsCountPercentage * 100 : "N.D"));

            // Averages the summed request percentages over all nodes: two nodes at 40 and 60
            // percent CPU request give 100 / 2 = 50.0. With no nodes the divisor is 0 and "-1.0"
            // is written. Nodes that have no allocation data still count in the divisor.
            configMetrics.put("ClusterCPUAlloc", String.valueOf(checkAndDivideValues(clusterCPUAlloc, masterNodeCount + workerNodeCount)));
            configMetrics.put("ClusterMemoryAlloc", String.valueOf(checkAndDivideValues(clusterMemoryAlloc, masterNodeCount + workerNodeCount)));
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::[" + resourceId + "]::parseAndSetPerformanceData()::Error in parsing kubectl data for cluster " + clusterName);
            e.printStackTrace();
        }
    }

    /**
     * Walks the "describe nodes" text line by line. A "Name:" line sets the current node. An
     * allocated-resources header leads to that node's percentages in nodeMemory, and a
     * "Non-terminated Pods:" header leads to per-pod percentages in podsMemory. An exception on
     * one line is logged and the walk goes on with the next line.
     */
    private void getNodeResponseDetails() {
        try {
            final Iterator<String> itr = nodeResponse.iterator();
            String nodeName = null;
            while (itr.hasNext()) {
                String response = itr.next();
                try {
                    // The node name is the second space-separated token after
                    // AWSUtil.removeStringSpace. It stays current for the following blocks until
                    // the next "Name:" line.
                    if (response.contains("Name:")) {
                        response = AWSUtil.removeStringSpace(response);
                        String[] node = response.split(" ");
                        nodeName = node[1].trim();
                    } else if (response.contains("Resource") && response.contains("Requests") && response.contains("Limits")) {
                        // Skips the separator line under the header.
                        itr.next();
                        nodeMemoryValue = new ArrayList<>();
                        String cpuValue = itr.next();
                        String memoryValue = itr.next();
                        cpuValue = AWSUtil.removeStringSpace(cpuValue.trim());
                        if (cpuValue != null) {
                            getAllocatedResourceDetail(cpuValue);
                        }
                        memoryValue = AWSUtil.removeStringSpace(memoryValue.trim());
                        if (memoryValue != null) {
                            getAllocatedResourceDetail(memoryValue);
                        }
                        nodeMemory.put(nodeName, nodeMemoryValue);
                    } else if (response.contains("CPU Requests") && response.contains("CPU Limits") && response.contains("Memory Requests") && response.contains("Memory Limits")) {
                        itr.next();
                        nodeMemoryValue = new ArrayList<>();
                        String resourceValue = itr.next();
                        resourceValue = AWSUtil.removeStringSpace(resourceValue.trim());
                        if (resourceValue != null) {
                            getAllocatedResourceDetail(resourceValue);
                        }
                        nodeMemory.put(nodeName, nodeMemoryValue);
                    } else if (response.contains("Non-terminated Pods:")) {
                        itr.next();
                        itr.next();
                        while (itr.hasNext()) {
                            String podsValue = itr.next();
                            if ("Allocated resources:".equalsIgnoreCase(podsValue)) {
                                break;
                            }
                            podsValue = AWSUtil.removeStringSpace(podsValue);
                            getAllocatedResourceDetail(podsValue);
                        }
                    }
                } catch (Exception e) {
                    AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getNodeResponseDetails()::Error in parsing node response details::Response="+ response);
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getNodeResponseDetails()::Error in getting iterator for node response::Node response="+ nodeResponse);
            e.printStackTrace();
        }
    }

    /**
     * Splits a cleaned line on spaces. A line of 10 or 11 tokens is treated as a pod row and
     * stored per pod. Any other line has its "(n%)" tokens appended, in order, to nodeMemoryValue.
     * A token that does not parse as an integer after stripping is logged and skipped.
     */
    private void getAllocatedResourceDetail(final String nodeValue) {
        try {
            final String[] nodeArrayValue = nodeValue.split(" ");
            // A cleaned pod row such as "kube-system aws-node-abc 25m (1%) 0 (0%) 0 (0%) 0 (0%)
            // 5d" has 11 tokens; a row without the trailing age column has 10.
            if (nodeArrayValue.length == 11 || nodeArrayValue.length == 10) {
                getPodMemoryDetails(nodeArrayValue);
            } else {
                for (String value : nodeArrayValue) {
                    try {
                        // Only tokens containing "(", "%" and ")" are used; "(12%)" becomes 12
                        // once those three characters are removed.
                        if (value.contains("(") && value.contains("%") && value.contains(")")) {
                            String nodePercentage = value;
                            nodePercentage = nodePercentage.replace("(", "");
                            nodePercentage = nodePercentage.replace("%", "");
                            nodePercentage = nodePercentage.replace(")", "");
                            nodeMemoryValue.add(Integer.parseInt(nodePercentage));
                        }
                    } catch (Exception e) {
                        AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getAllocatedResourceDetail()::Error in parsing node percentage from array.");
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getAllocatedResourceDetail()::Error in parsing allocated resource details of node.");
            e.printStackTrace();
        }
    }

    /**
     * Keys the row by its first two tokens joined with "/", which in the pod row layout gives
     * namespace/name, and stores each parenthesised percentage in order. The sample row in
     * getAllocatedResourceDetail gives the key "kube-system/aws-node-abc" with [1, 0, 0, 0]. A
     * later row with the same key replaces the earlier list.
     */
    private void getPodMemoryDetails(final String[] pods) {
        try {
            // This is the same "namespace/name" form that getPodsDetails builds for its lookup, so
            // the two must stay in step.
            String podsName = pods[0] + "/" + pods[1];
            final ArrayList<Integer> al = new ArrayList<>();
            for (String pod : pods) {
                try {
                    if (pod.contains("(") && pod.contains("%") && pod.contains(")")) {
                        String podsPercentage = pod;
                        podsPercentage = podsPercentage.replace("(", "");
                        podsPercentage = podsPercentage.replace("%", "");
                        podsPercentage = podsPercentage.replace(")", "");
                        al.add(Integer.parseInt(podsPercentage));
                    }
                } catch (Exception e) {
                    AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPodMemoryDetails()::Error in getting pods percentage values from array.");
                    e.printStackTrace();
                }
            }
            podsMemory.put(podsName, al);
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPodMemoryDetails()::Error in parsing pod memory details.");
            e.printStackTrace();
        }
    }

    /**
     * Builds one row per namespace, keyed by name, and hands the rows to CloudWatchAPIRequests for
     * the "Namespace Details" table.
     */
    private void getNamespaceDetails() {
        final Map<String, Map<String, String>> namespaceMap = new HashMap<>();
        try {
            // The columns are declared before the data lookup, so the table is defined even when
            // the command produced nothing.
            tableHeaders.put("Namespace Details", new HashSet<>(Arrays.asList("NamespaceName", "NamespaceUuid", "display name", "NamespaceCreatedTime", "NamespaceStatus", "ResourceVersion", "NamespaceRunningPodsCount") ));
            final JSONObject jsonObj = commandResponse.get("get namespaces -o json");
            if (jsonObj != null) {
                final JSONArray namespaceJArray = jsonObj.optJSONArray("items");
                if (namespaceJArray != null && !namespaceJArray.isEmpty()) {
                    for (int i = 0; i < namespaceJArray.length(); i++) {
                        // An item whose name stays null or empty is dropped; the other fields
                        // default to "N.D".
                        String namespaceName = null, namespaceUuid = "N.D", createdTime = "N.D", status = "N.D", resourceVersion = "N.D";
                        try {
                            final JSONObject namespaceItems = namespaceJArray.optJSONObject(i);
                            if (namespaceItems != null) {
                                final JSONObject namespaceMetaData = namespaceItems.optJSONObject("metadata");
                                if (namespaceMetaData != null) {
                                    namespaceName = namespaceMetaData.optString("name");
                                    namespaceUuid = namespaceMetaData.optString("uid");
                                    createdTime = EKSRequests.dateFormat(namespaceMetaData.optString("creationTimestamp"));
                                    resourceVersion = namespaceMetaData.optString("resourceVersion");
                                    final JSONObject namespaceStatus = namespaceItems.optJSONObject("status");
                                    // Any phase other than Active, including a missing status
                                    // object, is reported as "InActive".
                                    if (namespaceStatus != null && "Active".equalsIgnoreCase(namespaceStatus.optString("phase"))) {
                                        status = "Active";
                                    } else {
                                        status = "InActive";
                                    }
                                }
                            }

                        } catch (Exception e) {
                            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getNamespaceDetails()::Error in iterating namespace details from kubectl response::Namespace array="+ namespaceJArray +"::Index="+ i);
                            e.printStackTrace();
                        }

                        // A row is still added when an exception came after the name was read; it
                        // holds the fields set so far and the defaults for the rest.
                        if (namespaceName != null && !namespaceName.isEmpty()) {
                            final Map<String, String> row = new HashMap<>();
                            row.put("NamespaceName", namespaceName);
                            row.put("NamespaceUuid", namespaceUuid);
                            row.put("display name", namespaceName);
                            row.put("NamespaceCreatedTime", createdTime);
                            row.put("NamespaceStatus", status);
                            row.put("ResourceVersion", resourceVersion);

                            namespaceMap.put(namespaceName, row);
                        }

                    }

                    // The CloudWatch step runs only when the items array is non-empty, and it
                    // receives the same rows map that is stored below.
                    final CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, namespaceMap, monitorProps, resourceId, errorBuilder, false);
                    cloudWatchAPIRequests.setRegion(region);
                    cloudWatchAPIRequests.getMetricData(monitorType, "Namespace Details");
                }
            } else if (commandResponse.containsKey("get namespaces -o json")) {
                AMLog.debug("AmazonMonitor::EKS::[" + resourceId + "]::getNamespaceDetails()::No response data found for kubectl command " + "get namespaces -o json");
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getNamespaceDetails()::Error in parsing namespace details from kubectl response::Response="+ commandResponse.get("version -o json"));
            e.printStackTrace();
        }
        // Placed after the try, as in every table builder here, so the table is stored even when
        // it is empty or parsing failed.
        tabularMetrics.put("Namespace Details", namespaceMap);
    }

    /**
     * Builds one row per pod, keyed by pod name. As side effects it sets usedPodsCount, counts
     * pods per node into ksPodsCount or nksPodsCount, and saves each pod's containerStatuses for
     * getContainerDetails. The CPU and memory columns come from podsMemory, so
     * getNodeResponseDetails must have run first.
     */
    private void getPodsDetails() {
        final Map<String, Map<String, String>> podsMap = new HashMap<>();
        try {
            tableHeaders.put("Pods Details", new HashSet<>(Arrays.asList("PodsName", "display name", "PodsUuid", "PodsNamespace", "PodsCreatedTime", "PodsApp", "PodsType", "PodsStatus", "PodsStartTime", "PodsNodeName", "ContainersCount", "PodsPVC", "PodsCPURequest", "PodsCPULimit", "PodsMemoryRequest", "PodsMemoryLimit", "PodsCreated", "PodsCreatedMemory", "PodsNetworkTxBytes" ,"PodsNetworkRxBytes") ));
            final JSONObject jsonObj = commandResponse.get("get pods -o json --all-namespaces");
            if (jsonObj != null) {
                JSONArray ja_items = jsonObj.optJSONArray("items");
                // Counts every item in the array, including items that later produce no row.
                usedPodsCount = ja_items != null ? ja_items.length() : 0;
                for (int i = 0; i < usedPodsCount; i++) {
                    String podName = null, podUuid = "N.D", podNamespace = "N.D", podCreatedTime = "N.D", podApp = "N.D", podType = "N.D", podStatus = "N.D", podStartTime = "N.D", podNodeName = "N.D", podNodeNameForCW = "N.D", podPVC = "N.D", podCreated = "N.D", podCreatedMemory = "N.D";
                    // Numeric columns default to -1 when the data is absent.
                    int podContainersCount = -1, podsCPURequest = -1, podsCPULimit = -1, podsMemoryRequest = -1, podsMemoryLimit = -1;
                    try {
                        final JSONObject jo_items = ja_items.optJSONObject(i);
                        if (jo_items != null) {
                            // An existing item starts with "-" as its app. That value stays when
                            // there is no app or k8s-app label, and it is what the "-" entries of
                            // DEFAULT_PODS match.
                            podApp = "-";
                            JSONObject jo_metadata = jo_items.optJSONObject("metadata");
                            if (jo_metadata != null) {
                                podNamespace = jo_metadata.optString("namespace");
                                // Starts from generateName and is cut below to the owner's base
                                // name for the row's "__podNodeNameForCW" value.
                                podNodeNameForCW = jo_metadata.optString("generateName");
                                JSONObject jo_status = jo_items.optJSONObject("status");
                                JSONObject jo_spec = jo_items.optJSONObject("spec");
                                podName = jo_metadata.optString("name");
                                podUuid = jo_metadata.has("uid") ? jo_metadata.optString("uid") : "N.D";
                                podCreatedTime = EKSRequests.dateFormat(jo_metadata.has("creationTimestamp") ? jo_metadata.optString("creationTimestamp") : "N.D");
                                if (jo_metadata.has("labels")) {
                                    JSONObject jo_app = jo_metadata.optJSONObject("labels");
                                    if (jo_app != null && jo_app.has("pod-template-hash")) {
                                        final String hash = jo_app.optString("pod-template-hash");
                                        // Cuts generateName at the template hash, so
                                        // "coredns-5c5d8f-" with the hash "5c5d8f" becomes
                                        // "coredns-", and the trailing dash is removed further
                                        // down. If the hash is not found, substring throws and the
                                        // item's remaining fields keep their defaults. The row is
                                        // still added because podName was already set.
                                        podNodeNameForCW = podNodeNameForCW.substring(0, podNodeNameForCW.indexOf(hash));
                                    }
                                    // The app label takes precedence over k8s-app when both exist.
                                    if (jo_app != null && jo_app.has("app")) {
                                        podApp = jo_app.optString("app");
                                    } else if (jo_app != null && jo_app.has("k8s-app")) {
                                        podApp = jo_app.optString("k8s-app");
                                    }
                                }
                                // Only the kind of the first owner reference is used as the pod
                                // type.
                                if (jo_metadata.has("ownerReferences")) {
                                    JSONArray ja_type = jo_metadata.optJSONArray("ownerReferences");
                                    if (!ja_type.isEmpty()) {
                                        JSONObject jo_type = ja_type.optJSONObject(0);
                                        podType = jo_type.optString("kind");
                                    }
                                }
                                podStatus = jo_status != null ? jo_status.optString("phase") : "N.D";
                                podStartTime = EKSRequests.dateFormat(jo_status != null ? jo_status.optString("startTime") : "N.D");
                                podNodeName = jo_spec.optString("nodeName");
                                // Pods are counted under their spec nodeName, which optString
                                // returns as "" for a pod with no node assigned, so unscheduled
                                // pods share that key.
                                if ("Kube-System".equalsIgnoreCase(jo_metadata.optString("namespace"))) {
                                    if (ksPodsCount.containsKey(podNodeName)) {
                                        int temp = ksPodsCount.get(podNodeName);
                                        ksPodsCount.put(podNodeName, temp + 1);
                                    } else {
                                        ksPodsCount.put(podNodeName, 1);
                                    }
                                } else {
                                    if (nksPodsCount.containsKey(podNodeName)) {
                                        int temp = nksPodsCount.get(podNodeName);
                                        nksPodsCount.put(podNodeName, temp + 1);
                                    } else {
                                        nksPodsCount.put(podNodeName, 1);
                                    }
                                }
                                // Prefers status.containerStatuses, which also feeds the container
                                // table. Without it, the count comes from spec.containers and the
                                // pod adds no container rows.
                                if (jo_status != null && jo_status.has("containerStatuses")) {
                                    JSONArray ja_containerStatus = jo_status.optJSONArray("containerStatuses");
                                    podContainersCount = ja_containerStatus != null ? ja_containerStatus.length() : 0;
                                    containerResponse.put(jo_metadata.optString("name"), ja_containerStatus);
                                } else if (jo_spec.has("containers")) {
                                    JSONArray ja_containers = jo_spec.optJSONArray("containers");
                                    podContainersCount = ja_containers != null ? ja_containers.length() : 0;
                                }
                                // Takes the claimName of the first volume that has a
                                // persistentVolumeClaim and stops there, so any further claims are
                                // not listed.
                                JSONArray ja_volume = jo_spec.optJSONArray("volumes");
                                if (ja_volume != null) {
                                    for (int j = 0; j < ja_volume.length(); j++) {
                                        try {
                                            JSONObject jo_volume = ja_volume.optJSONObject(j);
                                            if (jo_volume.has("persistentVolumeClaim")) {
                                                JSONObject jo_pvc = jo_volume.optJSONObject("persistentVolumeClaim");
                                                podPVC = jo_pvc.optString("claimName");
                                                break;
                                            }
                                        } catch (Exception e) {
                                            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPodsDetails()::Error in getting PVC details of pod::volume data="+ ja_volume +"::Index="+ j);
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Returns [-1, -1, -1, -1] when the pod had no row in the node
                                // description.
                                final int[] podCpuMemory = getPodsMemoryDetails(podNamespace + "/" + podName);
                                podsCPURequest = podCpuMemory[0];
                                podsCPULimit = podCpuMemory[1];
                                podsMemoryRequest = podCpuMemory[2];
                                podsMemoryLimit = podCpuMemory[3];

                                // "Default" pods match an entry of DEFAULT_PODS; all other pods
                                // are marked as client or user created.
                                if (podsType(podName, podApp)) {
                                    podCreated = "Default";
                                    podCreatedMemory = "Default";
                                } else {
                                    podCreated = "Client";
                                    podCreatedMemory = "User";
                                }
                                // Removes the single trailing dash left after cutting at the hash,
                                // so "coredns-" becomes "coredns".
                                if (!podNodeNameForCW.isEmpty() && podNodeNameForCW.endsWith("-")) {
                                    podNodeNameForCW = podNodeNameForCW.substring(0, podNodeNameForCW.length() - 1);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPodsDetails()::Error in iterating and parsing data of pods from kubectl response::Pod items="+ ja_items +"::Index="+ i);
                        ex.printStackTrace();
                    }

                    // Rows are keyed by pod name alone, so pods with the same name in different
                    // namespaces replace each other. The display name joins the name and the uid
                    // with "_".
                    if (podName != null && !podName.isEmpty()) {
                        final Map<String, String> row = new HashMap<>();
                        row.put("PodsName", podName);
                        row.put("display name", podName + "_" + podUuid);
                        row.put("PodsUuid", podUuid);
                        row.put("PodsNamespace", podNamespace);
                        row.put("PodsCreatedTime", podCreatedTime);
                        row.put("PodsApp", podApp);
                        row.put("PodsType", podType);
                        row.put("PodsStatus", podStatus);
                        row.put("PodsStartTime", podStartTime);
                        row.put("PodsNodeName", podNodeName);
                        row.put("ContainersCount", String.valueOf(podContainersCount));
                        row.put("PodsPVC", podPVC);
                        row.put("PodsCPURequest", String.valueOf(podsCPURequest));
                        row.put("PodsCPULimit", String.valueOf(podsCPULimit));
                        row.put("PodsMemoryRequest", String.valueOf(podsMemoryRequest));
                        row.put("PodsMemoryLimit", String.valueOf(podsMemoryLimit));
                        row.put("PodsCreated", podCreated);
                        row.put("PodsCreatedMemory", podCreatedMemory);
                        // An extra key that is not in the declared column set; it is carried in
                        // the row map passed to CloudWatchAPIRequests.
                        row.put("__podNodeNameForCW", podNodeNameForCW);

                        podsMap.put(podName, row);
                    }
                }

                // Unlike the namespace step, this runs even when the items array is missing or
                // empty.
                final CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, podsMap, monitorProps, resourceId, errorBuilder, false);
                cloudWatchAPIRequests.setRegion(region);
                cloudWatchAPIRequests.getMetricData(monitorType, "Pods Details");
            } else if (commandResponse.containsKey("get pods -o json --all-namespaces")) {
                AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPodsDetails()::No response data found for kubectl command "+ "get pods -o json --all-namespaces");
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPodsDetails()::Error in parsing data of pods from kubectl data::Response="+ commandResponse.get("get pods -o json --all-namespaces"));
            e.printStackTrace();
        }
        tabularMetrics.put("Pods Details", podsMap);
    }

    /**
     * Copies the stored percentages for "namespace/name" into a four-slot array in the order CPU
     * request, CPU limit, memory request, memory limit. A missing key leaves all four slots at -1,
     * and a shorter list leaves the tail at -1. A list longer than four throws on the fifth write,
     * which is logged, and the first four values are kept.
     */
    private int[] getPodsMemoryDetails(final String podsValue) {
        final int[] podCpuMemory = {-1, -1, -1, -1};
        try {
            if (podsMemory.containsKey(podsValue)) {
                final ArrayList<Integer> al = podsMemory.get(podsValue);
                final Iterator<Integer> itr = al.iterator();
                int count = 0;
                while (itr.hasNext()) {
                    podCpuMemory[count++] = itr.next();
                }
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPodsMemoryDetails()::Error in iterating and setting pod CPU and memory details.");
            e.printStackTrace();
        }
        return podCpuMemory;
    }

    /**
     * True when any entry matches, meaning the pod name contains the key and the app equals the
     * value, ignoring case. The name "coredns-5c5d8f-x" with app "kube-dns" gives true; the same
     * name with app "web" gives false.
     */
    private boolean podsType(final String podsName, final String podsApp) {
        boolean toReturn = false;
        try {
            for (Map.Entry<String, String> m : DEFAULT_PODS.entrySet()) {
                if (podsName.contains(m.getKey()) && podsApp.equalsIgnoreCase(m.getValue())) {
                    toReturn = true;
                }
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::podsType()::Error in checking pod type from default pods data.");
            e.printStackTrace();
        }
        return toReturn;
    }

    /**
     * Builds one row per node, keyed by name. It counts master and worker nodes and adds up pod
     * capacity and request percentages for the cluster totals. It also evaluates node conditions,
     * which applies thresholds, and then hands the rows to CloudWatchAPIRequests. It reads the
     * per-node pod counts from getPodsDetails and nodeMemory from getNodeResponseDetails.
     */
    private void getNodeDetails() {
        final Map<String, Map<String, String>> nodeMap = new HashMap<>();
        try {
            tableHeaders.put("Node Details", new HashSet<>(Arrays.asList("NodeName", "NodeCreatedTime", "NodeOSImage", "NodeOS", "NodeArchitecture", "NodeKubeletVersion", "NodeType", "NodeInstanceID", "ImageCount", "KSPodsCount", "NKSPodsCount", "NodesPodsCount", "NodeCPU", "NodeMaxPods", "NodeMemory", "NodeEphemeralStorage", "NodeCPURequest", "NodeCPULimit", "NodeMemoryRequest", "NodeMemoryLimit", "custom_row_availability", "NodeCondition", "NodeNetworkTotalUsage", "NodeFileSystemUsage", "NodeRunningContainersCount") ));
            // Reset so that these counts and sums start from zero for this call.
            masterNodeCount = 0;
            workerNodeCount = 0;
            clusterCPUAlloc = 0;
            clusterMemoryAlloc = 0;
            final JSONObject jsonObj = commandResponse.get("get nodes -o json");
            if (jsonObj != null) {
                final JSONArray ja_items = jsonObj.optJSONArray("items");
                if (ja_items != null) {
                    for (int i = 0; i < ja_items.length(); i++) {
                        String nodeName = null, nodeCreatedTime = "N.D", nodeOSImage = "N.D", nodeOS = "N.D", nodeArchitecture = "N.D", nodeKubeletVersion = "N.D", nodeType = "N.D", nodeInstanceID = "N.D", nodeMaxPods = "N.D", customRowAvailability = "-", nodeCondition = "N.D";
                        int imageCount = -1, kSPodsCount = -1, nKSPodsCount = -1, nodesPodsCount = -1, nodeCPURequest = -1, nodeCPULimit = -1, nodeMemoryRequest = -1, nodeMemoryLimit = -1;
                        long nodeCPU = -1;
                        double nodeMemory = -1, nodeEphemeralStorage = -1;
                        try {
                            // Reset for each node, so a failed lookup below leaves 0 rather than
                            // the previous node's id.
                            this.nodeResourceId = 0;
                            final JSONObject jo_items = ja_items.optJSONObject(i);
                            if (jo_items != null) {
                                final JSONObject jo_metadata = jo_items.optJSONObject("metadata");
                                final JSONObject jo_status = jo_items.optJSONObject("status");
                                if (jo_metadata != null && jo_status != null) {
                                    nodeName = jo_metadata.optString("name");
                                    // The node's own monitor resource is found by a name built
                                    // from the table name, the node name and this monitor's
                                    // resource id. When no such resource exists, the id stays 0.
                                    String nodeResId = DBUtil.getResourceIdForResourceName("Node Details_" + nodeName + "_" + resourceId);
                                    if (nodeResId != null) {
                                        this.nodeResourceId = Integer.parseInt(nodeResId);
                                    }
                                    nodeCreatedTime = EKSRequests.dateFormat(jo_metadata.optString("creationTimestamp"));
                                    final JSONObject jo_nodeInfo = jo_status.optJSONObject("nodeInfo");
                                    if (jo_nodeInfo != null) {
                                        nodeOSImage = jo_nodeInfo.optString("osImage");
                                        nodeOS = jo_nodeInfo.optString("operatingSystem");
                                        nodeArchitecture = jo_nodeInfo.optString("architecture");
                                        nodeKubeletVersion = jo_nodeInfo.optString("kubeletVersion");
                                    }
                                    final JSONObject jo_label = jo_metadata.optJSONObject("labels");
                                    if (jo_label != null) {
                                        // A node counts as Master only when it has the
                                        // node-role.kubernetes.io/master label; any other labelled
                                        // node is a Worker. A node without a labels object is
                                        // counted as neither.
                                        if (jo_label.has("node-role.kubernetes.io/master")) {
                                            nodeType = "Master";
                                            masterNodeCount++;
                                        } else {
                                            nodeType = "Worker";
                                            workerNodeCount++;
                                        }
                                        // Uses the eksctl instance-id label when it is present.
                                        // Otherwise it takes the text after the last "/" in
                                        // spec.providerID, so a providerID ending in "/i-0abc"
                                        // gives "i-0abc".
                                        if (jo_label.has("alpha.eksctl.io/instance-id")) {
                                            nodeInstanceID = jo_label.optString("alpha.eksctl.io/instance-id");
                                        } else if (jo_items.has("spec")) {
                                            final JSONObject spec = jo_items.optJSONObject("spec");
                                            final String providerID = spec.optString("providerID");
                                            nodeInstanceID = providerID.substring(providerID.lastIndexOf('/') + 1);
                                        }
                                    }
                                    final JSONArray jo_images = jo_status.optJSONArray("images");
                                    imageCount = jo_images != null ? jo_images.length() : 0;
                                    // Each count stays -1 when getPodsDetails saw no pod of that
                                    // kind on this node; the total below adds the two counts as
                                    // they stand.
                                    if (ksPodsCount.get(nodeName) != null) {
                                        kSPodsCount = ksPodsCount.get(nodeName);
                                    }
                                    if (nksPodsCount.get(nodeName) != null) {
                                        nKSPodsCount = nksPodsCount.get(nodeName);
                                    }
                                    nodesPodsCount = kSPodsCount + nKSPodsCount;
                                    final JSONObject jo_allocatable = jo_status.optJSONObject("allocatable");
                                    if (jo_allocatable != null) {
                                        // Adds this node's allocatable pod capacity to the cluster
                                        // total used for PodsCountPercentage. A non-numeric value
                                        // throws, and the rest of this node's fields keep their
                                        // defaults.
                                        totalPodsCount += Integer.parseInt(jo_allocatable.optString("pods"));
                                        nodeCPU = EKSRequests.cpuProcessorDetails(jo_allocatable.optString("cpu"));
                                        nodeMaxPods = jo_allocatable.optString("pods");
                                        long memoryInByte = EKSRequests.convertingToByte(jo_allocatable.optString("memory"));
                                        // EKSRequests converts the CPU and memory quantities.
                                        // Memory goes to bytes first and then through
                                        // memoryConvertion with 3, and ephemeral storage here and
                                        // PV capacity later are converted the same way.
                                        nodeMemory = EKSRequests.memoryConvertion(3, memoryInByte);
                                        if (jo_allocatable.has("ephemeral-storage")) {
                                            memoryInByte = EKSRequests.convertingToByte(jo_allocatable.optString("ephemeral-storage"));
                                            nodeEphemeralStorage = EKSRequests.memoryConvertion(3, memoryInByte);
                                        }
                                    }
                                    JSONArray ja_conditions = jo_status.optJSONArray("conditions");
                                    if (ja_conditions != null) {
                                        // The flags and the message joiner are reset before each
                                        // node's conditions are read, because checkNodeConitions
                                        // only ever adds to them.
                                        this.nodeCustomRC = new StringJoiner(",");
                                        this.nodeRowCritical = false;
                                        this.nodeRowWarning = false;
                                        // The returned pair holds the availability ("1" when
                                        // ready, "0" otherwise) and the joined messages of the
                                        // flagged pressure conditions, or "" when none was
                                        // flagged.
                                        final String[] nodeConditionsArr = appendNodeConditions(ja_conditions);
                                        if (nodeConditionsArr.length == 2) {
                                            customRowAvailability = nodeConditionsArr[0];
                                            nodeCondition = nodeConditionsArr[1];
                                        }
                                    }
                                    // This call also adds the node's CPU and memory request
                                    // percentages to the cluster sums. An empty list leaves the
                                    // four columns at -1.
                                    final ArrayList<Integer> cpuMem = appendNodeMemoryDetails(nodeName);
                                    if (!cpuMem.isEmpty()) {
                                        nodeCPURequest = cpuMem.get(0);
                                        nodeCPULimit = cpuMem.get(1);
                                        nodeMemoryRequest = cpuMem.get(2);
                                        nodeMemoryLimit = cpuMem.get(3);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getNodeDetails()::Error in iterating and parsing node data from kubectl data::Node items="+ ja_items +"::Index="+ i);
                            ex.printStackTrace();
                        }

                        if (nodeName != null && !nodeName.isEmpty()) {
                            final Map<String, String> row = new HashMap<>();
                            row.put("NodeName", nodeName);
                            row.put("NodeCreatedTime", nodeCreatedTime);
                            row.put("NodeOSImage", nodeOSImage);
                            row.put("NodeOS", nodeOS);
                            row.put("NodeArchitecture", nodeArchitecture);
                            row.put("NodeKubeletVersion", nodeKubeletVersion);
                            row.put("NodeType", nodeType);
                            row.put("NodeInstanceID", nodeInstanceID);
                            row.put("ImageCount", String.valueOf(imageCount));
                            row.put("KSPodsCount", String.valueOf(kSPodsCount));
                            row.put("NKSPodsCount", String.valueOf(nKSPodsCount));
                            row.put("NodesPodsCount", String.valueOf(nodesPodsCount));
                            row.put("NodeCPU", String.valueOf(nodeCPU));
                            row.put("NodeMaxPods", nodeMaxPods);
                            row.put("NodeMemory", String.valueOf(nodeMemory));
                            row.put("NodeEphemeralStorage", String.valueOf(nodeEphemeralStorage));
                            row.put("NodeCPURequest", String.valueOf(nodeCPURequest));
                            row.put("NodeCPULimit", String.valueOf(nodeCPULimit));
                            row.put("NodeMemoryRequest", String.valueOf(nodeMemoryRequest));
                            row.put("NodeMemoryLimit", String.valueOf(nodeMemoryLimit));
                            row.put("custom_row_availability", customRowAvailability);
                            row.put("NodeCondition", nodeCondition);

                            nodeMap.put(nodeName, row);
                        }
                    }

                    // This step runs only when the items array exists; the rows map is stored in
                    // tabularMetrics either way.
                    final CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, nodeMap, monitorProps, resourceId, errorBuilder, false);
                    cloudWatchAPIRequests.setRegion(region);
                    cloudWatchAPIRequests.getMetricData(monitorType, "Node Details");
                }
            } else if (commandResponse.containsKey("get nodes -o json")) {
                AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getNodeDetails()::No response data found for kubectl command "+ "get nodes -o json");
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getNodeDetails()::Error in parsing node data from kubectl response::Response="+ commandResponse.get("get nodes -o json"));
            e.printStackTrace();
        }
        tabularMetrics.put("Node Details", nodeMap);
    }

    /**
     * Reads each condition's type, status and message, then sets availability to "1" when Ready is
     * True and to "0" otherwise. For a ready node it checks the five pressure conditions. When one
     * of them is flagged and the node has a resource id, it applies threshold 45553 with 1L and
     * the joined messages. Otherwise, at the end it applies 45553 with 5L. It returns the pair of
     * availability and messages.
     */
    private String[] appendNodeConditions(final JSONArray ja_conditions) {
        final String[] nodeConditionsArr = {"", ""};
        try {
            // New maps are made on each call, so the previous node's conditions do not carry over.
            nodeConditions = new HashMap<>();
            nodeConditionMessage = new HashMap<>();
            boolean nodeHealthUp = true;
            // A later condition with the same type replaces the earlier status and message.
            for (int i = 0; i < ja_conditions.length(); i++) {
                try {
                    final JSONObject jo_conditions = ja_conditions.optJSONObject(i);
                    final String type = jo_conditions.optString("type");
                    final String status = jo_conditions.optString("status");
                    final String nodeRCMessage = jo_conditions.optString("message");
                    nodeConditions.put(type, status);
                    nodeConditionMessage.put(type, nodeRCMessage);
                } catch (Exception e) {
                    AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::appendNodeConditions()::Error in interating and setting node condition.");
                    e.printStackTrace();
                }
            }
            if ("True".equalsIgnoreCase(nodeConditions.get("Ready"))) {
                nodeConditionsArr[0] = "1";
                checkNodeConitions("am.eks.memoryPressure", "MemoryPressure");
                checkNodeConitions("am.eks.diskPressure", "DiskPressure");
                checkNodeConitions("am.eks.pidPressure", "PIDPressure");
                checkNodeConitions("am.eks.outOfDisk", "OutOfDisk");
                checkNodeConitions("am.eks.network", "NetworkUnavailable");
                // Messages are reported only when a condition was flagged; otherwise the second
                // element stays "".
                if (nodeRowCritical || nodeRowWarning) {
                    nodeConditionsArr[1] = nodeCustomRC.toString();
                }
                if (nodeResourceId > 0 && (nodeRowCritical || nodeRowWarning)) {
                    nodeHealthUp = false;
                    applyThreshold.applyThreshold(nodeResourceId, 45553, 1L, System.currentTimeMillis(), nodeCustomRC.toString());
                }
            } else {
                nodeConditionsArr[0] = "0";
            }
            if (nodeHealthUp) {
                applyThreshold.applyThreshold(nodeResourceId, 45553, 5L, System.currentTimeMillis());
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::appendNodeConditions()::Error in checking node condition.");
            e.printStackTrace();
        }
        return nodeConditionsArr;
    }

    /**
     * Skips the condition when its server config flag is off or the node does not report it. A
     * True status marks the node critical and adds its message. An Unknown status marks a warning
     * and adds its message only if it is the first Unknown seen. With MemoryPressure and
     * DiskPressure Unknown and PIDPressure True, the joined messages are those of MemoryPressure
     * and PIDPressure.
     */
    private void checkNodeConitions(final String dbKeyValue, final String hashMapKey) {
        try {
            if (DBUtil.getServerConfigValueasBoolean(dbKeyValue)) {
                if (nodeConditions.containsKey(hashMapKey)) {
                    if ("True".equalsIgnoreCase(nodeConditions.get(hashMapKey))) {
                        nodeRowCritical = true;
                        nodeCustomRC.add(nodeConditionMessage.get(hashMapKey));
                    } else if ("Unknown".equalsIgnoreCase(nodeConditions.get(hashMapKey))) {
                        if (!nodeRowWarning) {
                            nodeCustomRC.add(nodeConditionMessage.get(hashMapKey));
                        }
                        nodeRowWarning = true;
                    }
                }
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::checkNodeConitions()::Error in processing node condition from hashmap.");
            e.printStackTrace();
        }
    }

    /**
     * Returns the node's stored list, or an empty list when the node had no allocation block. It
     * reads the request values at indexes 0 and 2 and adds them to clusterCPUAlloc and
     * clusterMemoryAlloc. A list shorter than three throws before either sum changes, and the
     * error is logged.
     */
    private ArrayList<Integer> appendNodeMemoryDetails(final String nodeName) {
        ArrayList<Integer> al = new ArrayList<>();
        try {
            if (nodeMemory.containsKey(nodeName)) {
                al = nodeMemory.get(nodeName);
                final int cpuRequest = al.get(0);
                final int memoryRequest = al.get(2);
                clusterCPUAlloc += cpuRequest;
                clusterMemoryAlloc += memoryRequest;
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::appendNodeMemoryDetails()::Error in parsing and getting data of CPU and memory details of nodes.");
            e.printStackTrace();
        }
        return al;
    }

    /**
     * Builds one row per service, keyed by name, holding the type, the cluster IP, the first
     * port's protocol and target port, and the app label. It then hands the rows to
     * CloudWatchAPIRequests.
     */
    private void getServicesDetails() {
        final Map<String, Map<String, String>> serviceMap = new HashMap<>();
        try {
            tableHeaders.put("Service Details", new HashSet<>(Arrays.asList("ServiceName", "ServiceUuid", "ServiceNamespace", "ServiceCreatedTime", "ServiceType", "ServiceHostIP", "ServiceProtocol", "ServiceTargetPort", "ServiceApplication", "ServiceRunningPodsCount") ));
            final JSONObject jsonObj = commandResponse.get("get services -o json --all-namespaces");
            if(jsonObj != null) {
                final JSONArray ja_items = jsonObj.optJSONArray("items");
                if (ja_items != null) {
                    for (int i = 0; i < ja_items.length(); i++) {
                        String serviceName = null, serviceUuid = "N.D", serviceNamespace = "N.D", serviceCreatedTime = "N.D", serviceType = "N.D", serviceHostIP = "N.D", serviceProtocol = "N.D", serviceTargetPort = "N.D", serviceApplication = "N.D";
                        try {
                            final JSONObject jo_items = ja_items.optJSONObject(i);
                            if (jo_items != null) {
                                final JSONObject jo_metadata = jo_items.optJSONObject("metadata");
                                if (jo_metadata != null) {
                                    serviceNamespace = jo_metadata.optString("namespace");
                                    JSONObject jo_spec = jo_items.optJSONObject("spec");
                                    serviceName = jo_metadata.optString("name");
                                    serviceUuid = jo_metadata.optString("uid");
                                    serviceCreatedTime = EKSRequests.dateFormat(jo_metadata.optString("creationTimestamp"));
                                    serviceType = jo_spec.optString("type");
                                    if (jo_spec != null) {
                                        // clusterIP and the port fields keep "N.D" when absent,
                                        // and only the first entry of ports is read.
                                        if (jo_spec.has("clusterIP")) {
                                            serviceHostIP = jo_spec.optString("clusterIP");
                                        }
                                        if (jo_spec.has("ports")) {
                                            final JSONArray ja_port = jo_spec.optJSONArray("ports");
                                            if (!ja_port.isEmpty()) {
                                                final JSONObject jo_port = ja_port.optJSONObject(0);
                                                serviceProtocol = jo_port.optString("protocol");
                                                serviceTargetPort = jo_port.optString("targetPort");
                                            }
                                        }
                                    }
                                    // The app label takes precedence over k8s-app; with neither
                                    // label, the application stays "N.D".
                                    if (jo_metadata.has("labels")) {
                                        final JSONObject jo_app = jo_metadata.optJSONObject("labels");
                                        if (jo_app.has("app")) {
                                            serviceApplication = jo_app.optString("app");
                                        } else if (jo_app.has("k8s-app")) {
                                            serviceApplication = jo_app.optString("k8s-app");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getServicesDetails()::Error in iterating and parsing service data from kubectl response::Service items="+ ja_items +"::Index="+ i);
                            e.printStackTrace();
                        }

                        // Rows are keyed by service name alone, so services with the same name in
                        // different namespaces replace each other.
                        if (serviceName != null && !serviceName.isEmpty()) {
                            final Map<String, String> row = new HashMap<>();
                            row.put("ServiceName", serviceName);
                            row.put("ServiceUuid", serviceUuid);
                            row.put("ServiceNamespace", serviceNamespace);
                            row.put("ServiceCreatedTime", serviceCreatedTime);
                            row.put("ServiceType", serviceType);
                            row.put("ServiceHostIP", serviceHostIP);
                            row.put("ServiceProtocol", serviceProtocol);
                            row.put("ServiceTargetPort", serviceTargetPort);
                            row.put("ServiceApplication", serviceApplication);

                            serviceMap.put(serviceName, row);
                        }
                    }

                    final CloudWatchAPIRequests cloudWatchAPIRequests = new CloudWatchAPIRequests(configMetrics, serviceMap, monitorProps, resourceId, errorBuilder, false);
                    cloudWatchAPIRequests.setRegion(region);
                    cloudWatchAPIRequests.getMetricData(monitorType, "Service Details");
                }
            } else if (commandResponse.containsKey("get services -o json --all-namespaces")) {
                AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getServicesDetails()::No response data found for kubectl command "+ "get services -o json --all-namespaces");
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getServicesDetails()::Error in parsing service data from kubectl response::Response="+ commandResponse.get("get services -o json --all-namespaces"));
            e.printStackTrace();
        }
        tabularMetrics.put("Service Details", serviceMap);
    }

    /**
     * Writes the server's gitVersion, buildDate, compiler and platform into configMetrics; each
     * stays "N.D" when the version output has no serverVersion.
     */
    private void getClusterDetails() {
        String gitVersion = "N.D", buildDate = "N.D", compiler = "N.D", platform = "N.D";
        try {
            final JSONObject versionJsonObject = commandResponse.get("version -o json");
            if (versionJsonObject != null && versionJsonObject.optJSONObject("serverVersion") != null) {
                final JSONObject serverVersionJObj = versionJsonObject.optJSONObject("serverVersion");
                gitVersion = serverVersionJObj.optString("gitVersion");
                buildDate = EKSRequests.dateFormat(serverVersionJObj.optString("buildDate"));
                compiler = serverVersionJObj.optString("compiler");
                platform = serverVersionJObj.optString("platform");
            } else {
                AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getClusterDetails()::No data in kubectl response for command "+ "version -o json");
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getClusterDetails()::Error in parsing cluster details from kubectl response::Response="+ commandResponse.get("version -o json"));
            e.printStackTrace();
        }

        // These four keys are written on every call, even after a parse failure.
        configMetrics.put("GitVersion", gitVersion);
        configMetrics.put("BuildDate", buildDate);
        configMetrics.put("Compiler", compiler);
        configMetrics.put("Platform", platform);
    }

    /**
     * Builds one row per container status gathered by getPodsDetails. Each row holds the pod name
     * it came from, the restart count, a state summary and, for a running container, its start
     * time.
     */
    private void getContainerDetails() {
        final Map<String, Map<String, String>> containerMap = new HashMap<>();
        try {
            tableHeaders.put("Container Details", new HashSet<>(Arrays.asList("ContainerId", "ContainerName", "ContainerImage", "ContainerPodsName", "ContainerRestartCount", "ContainerRunningStatus", "ContainerStartedTime") ));
            if (!containerResponse.isEmpty()) {
                for (Map.Entry<String, JSONArray> m : containerResponse.entrySet()) {
                    String podsName = m.getKey();
                    JSONArray ja_containerStatus = m.getValue();
                    for (int i = 0; i < ja_containerStatus.length(); i++) {
                        // An entry whose name is missing or empty is dropped.
                        String containerID = "N.D", containerName = null, containerImage = "N.D", containerRestartCount = "N.D", containerRunningStatus = "N.D", containerStartedTime = "N.D";
                        try {
                            JSONObject jo_containerStatus = ja_containerStatus.optJSONObject(i);
                            if (jo_containerStatus != null) {
                                containerID = jo_containerStatus.optString("containerID");
                                containerName = jo_containerStatus.optString("name");
                                containerImage = jo_containerStatus.optString("image");
                                containerRestartCount = jo_containerStatus.optString("restartCount");
                                // Running gives "Running" plus startedAt. Terminated gives
                                // "Completed" when the reason is Completed and "Terminated"
                                // otherwise. Waiting gives its reason, or "Waiting" when there is
                                // none, and no state object at all gives "Terminated". The start
                                // time is filled only for running containers.
                                if (jo_containerStatus.has("state")) {
                                    final JSONObject jo_status = jo_containerStatus.optJSONObject("state");
                                    if (jo_status != null) {
                                        if (jo_status.has("running")) {
                                            final JSONObject jo_running = jo_status.optJSONObject("running");
                                            containerRunningStatus = "Running";
                                            containerStartedTime = EKSRequests.dateFormat(jo_running != null ? jo_running.optString("startedAt") : "N.D");
                                        } else if (jo_status.has("terminated")) {
                                            JSONObject jo_terminated = jo_status.optJSONObject("terminated");
                                            final String containerStatus = jo_terminated != null ? jo_terminated.optString("reason") : "N.D";
                                            if ("Completed".equalsIgnoreCase(containerStatus)) {
                                                containerRunningStatus = "Completed";
                                            } else {
                                                containerRunningStatus = "Terminated";
                                            }
                                        } else if (jo_status.has("waiting")) {
                                            final JSONObject jo_waiting = jo_status.optJSONObject("waiting");
                                            if (jo_waiting != null && jo_waiting.has("reason")) {
                                                containerRunningStatus = jo_waiting.optString("reason");
                                            } else {
                                                containerRunningStatus = "Waiting";
                                            }
                                        }
                                    }
                                } else {
                                    containerRunningStatus = "Terminated";
                                }
                            }
                        } catch (Exception ex) {
                            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getContainerDetails()::Error in iterating and parsing data for containers::Pod name="+ podsName +"::Container details="+ ja_containerStatus +"::Index="+ i);
                            ex.printStackTrace();
                        }

                        if (containerName != null && !containerName.isEmpty()) {
                            final Map<String, String> row = new HashMap<>();
                            row.put("ContainerId", containerID);
                            row.put("ContainerName", containerName);
                            row.put("ContainerImage", containerImage);
                            row.put("ContainerPodsName", podsName);
                            row.put("ContainerRestartCount", containerRestartCount);
                            row.put("ContainerRunningStatus", containerRunningStatus);
                            row.put("ContainerStartedTime", containerStartedTime);

                            // Rows are keyed by containerID, so a later entry with the same ID
                            // replaces an earlier one.
                            containerMap.put(containerID, row);
                        }
                    }
                }
            } else {
                AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getContainerDetails()::No data found for container response.");
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getContainerDetails()::Error in parsing data from data of containers::Container details="+containerResponse);
            e.printStackTrace();
        }
        tabularMetrics.put("Container Details", containerMap);
    }

    /**
     * Builds one row per component status. Availability is "1" when its Healthy condition is True,
     * and "0" plus that condition's message when Healthy has any other status. With no Healthy
     * condition, both values stay "-".
     */
    private void getComponentDetails() {
        final Map<String, Map<String, String>> componentMap = new HashMap<>();
        try {
            tableHeaders.put("Component Details", new HashSet<>(Arrays.asList("ComponentName", "custom_row_availability", "custom_row_message") ));
            final JSONObject jsonObj = commandResponse.get("get componentstatuses -o json --all-namespaces");
            if (jsonObj != null) {
                final JSONArray ja_items = jsonObj.optJSONArray("items");
                if (ja_items != null) {
                    for (int i = 0; i < ja_items.length(); i++) {
                        String componentName = null, customRowAvailability = "-", customRowMessage = "-";
                        try {
                            final JSONObject jo_items = ja_items.optJSONObject(i);
                            if (jo_items != null) {
                                final JSONObject jo_metadata = jo_items.optJSONObject("metadata");
                                // A missing metadata object gives an empty name, which drops the
                                // row.
                                componentName = jo_metadata != null ? jo_metadata.optString("name") : "";
                                JSONArray ja_Condition = jo_items.optJSONArray("conditions");
                                if (ja_Condition != null) {
                                    for (int j = 0; j < ja_Condition.length(); j++) {
                                        try {
                                            JSONObject jo_condition = ja_Condition.optJSONObject(j);
                                            if (jo_condition != null) {
                                                // Conditions are read in order, so when there is
                                                // more than one Healthy entry, the last one decides
                                                // the availability.
                                                if ("Healthy".equalsIgnoreCase(jo_condition.optString("type")) && "True".equalsIgnoreCase(jo_condition.optString("status"))) {
                                                    customRowAvailability = "1";
                                                } else if ("Healthy".equalsIgnoreCase(jo_condition.optString("type"))) {
                                                    customRowAvailability = "0";
                                                    customRowMessage = jo_condition.optString("message");
                                                }
                                            }
                                        } catch (Exception e) {
                                            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getComponentDetails()::Error in iterating namespace conditions from kubectl response::Component name="+ componentName +"::Conditions="+ ja_Condition +"::Index="+ j);
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getComponentDetails()::Error in parsing and iterating details from kubectl response::Component items="+ ja_items +"::Index="+ i);
                            e.printStackTrace();
                        }

                        if (componentName != null && !componentName.isEmpty()) {
                            final Map<String, String> row = new HashMap<>();
                            row.put("ComponentName", componentName);
                            row.put("custom_row_availability", customRowAvailability);
                            row.put("custom_row_message", customRowMessage);

                            componentMap.put(componentName, row);
                        }
                    }
                }
            } else if (commandResponse.containsKey("get componentstatuses -o json --all-namespaces")) {
                AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getComponentDetails()::No response data found for kubectl command "+ "get componentstatuses -o json --all-namespaces");
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getComponentDetails()::Error in parsing namespace details from kubectl response::Response="+commandResponse.get("get componentstatuses -o json --all-namespaces"));
            e.printStackTrace();
        }
        tabularMetrics.put("Component Details", componentMap);
    }

    /**
     * Builds one row per deployment, keyed by name, with the replica counts from status and an
     * availability of "Active" when its Available condition is True and "InActive" otherwise.
     */
    private void getDeploymentDetails () {
        final Map<String, Map<String, String>> deploymentMap = new HashMap<>();
        try {
            tableHeaders.put("Deployment Details", new HashSet<>(Arrays.asList("DeploymentName", "DeploymentUuid", "DeploymentNamespace", "DeploymentReplicaCount", "DeploymentAvailableReplica", "DeploymentAvailability") ));
            final JSONObject jsonObj = commandResponse.get("get deployments -o json --all-namespaces");
            if (jsonObj != null) {
                final JSONArray ja_items = jsonObj.optJSONArray("items");
                if (ja_items != null) {
                    for (int i = 0; i < ja_items.length(); i++) {
                        String deploymentName = null, deploymentUuid = "N.D", deploymentNamespace = "N.D", deploymentReplicaCount = "N.D", deploymentAvailableReplica = "N.D", deploymentAvailability = "N.D";
                        try {
                            // Stays "False" when no Available condition exists, which gives
                            // "InActive".
                            String availabilityStatus = "False";
                            final JSONObject jo_items = ja_items.optJSONObject(i);
                            if (jo_items != null) {
                                JSONObject jo_metadata = jo_items.optJSONObject("metadata");
                                if (jo_metadata != null) {
                                    deploymentNamespace = jo_metadata.optString("namespace");
                                    JSONObject jo_status = jo_items.optJSONObject("status");
                                    deploymentName = jo_metadata.optString("name");
                                    deploymentUuid = jo_metadata.optString("uid");
                                    if (jo_status != null) {
                                        deploymentReplicaCount = jo_status.optString("replicas");
                                        deploymentAvailableReplica = jo_status.optString("availableReplicas");
                                        final JSONArray ja_availability = jo_status.optJSONArray("conditions");
                                        // When the array holds more than one Available condition,
                                        // the last one decides the status.
                                        for (int j = 0; j < ja_availability.length(); j++) {
                                            try {
                                                final JSONObject jo_availability = ja_availability.optJSONObject(j);
                                                if ("Available".equalsIgnoreCase(jo_availability.optString("type"))) {
                                                    availabilityStatus = jo_availability.optString("status");
                                                }
                                            } catch (Exception e) {
                                                AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getDeploymentDetails()::Error in getting availability status for deployment details::Availability="+ ja_availability +"::Index="+ j);
                                                e.printStackTrace();
                                            }
                                        }
                                        // Any status other than True, ignoring case, counts as not
                                        // available.
                                        if ("True".equalsIgnoreCase(availabilityStatus)) {
                                            deploymentAvailability = "Active";
                                        } else {
                                            deploymentAvailability = "InActive";
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getDeploymentDetails()::Error in iterating and parsing deployment details from kubectl response::Deployment items="+ ja_items +"::Index="+ i);
                            e.printStackTrace();
                        }

                        if (deploymentName != null && !deploymentName.isEmpty()) {
                            final Map<String, String> row = new HashMap<>();
                            row.put("DeploymentName", deploymentName);
                            row.put("DeploymentUuid", deploymentUuid);
                            row.put("DeploymentNamespace", deploymentNamespace);
                            row.put("DeploymentReplicaCount", deploymentReplicaCount);
                            row.put("DeploymentAvailableReplica", deploymentAvailableReplica);
                            row.put("DeploymentAvailability", deploymentAvailability);

                            deploymentMap.put(deploymentName, row);
                        }
                    }
                }
            } else if (commandResponse.containsKey("get deployments -o json --all-namespaces")) {
                AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getDeploymentDetails()::No response data found for kubectl command "+ "get deployments -o json --all-namespaces");
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getDeploymentDetails()::Error in parsing deployment details from kubectl response::Response="+ commandResponse.get("get deployments -o json --all-namespaces"));
            e.printStackTrace();
        }
        tabularMetrics.put("Deployment Details", deploymentMap);
    }

    /**
     * Builds one row per persistent volume from its metadata, status and spec; an item missing any
     * of the three is dropped. Capacity is converted from the storage quantity, the access mode is
     * the first one listed, and the claim is shown as its name and namespace joined by "/".
     */
    private void getPVDetails() {
        final Map<String, Map<String, String>> pvMap = new HashMap<>();
        try {
            tableHeaders.put("Persistent Volumes Details", new HashSet<>(Arrays.asList("PVName", "PVUuid", "display name", "PVCreatedTime", "PVStatus", "PVStorageClass", "PVCapacity", "PVAccessMode", "PVClaim") ));
            final JSONObject jsonObj = commandResponse.get("get persistentvolumes -o json --all-namespaces");
            if (jsonObj != null) {
                final JSONArray ja_items = jsonObj.optJSONArray("items");
                if (ja_items != null) {
                    for (int i = 0; i < ja_items.length(); i++) {
                        String pVName = null, pVUuid = "N.D", pVCreatedTime = "N.D", pVStatus = "N.D", pVStorageClass = "N.D", pVAccessMode = "N.D", pVClaim = "N.D";
                        // -1 marks the capacity as unknown.
                        double pVCapacity = -1;
                        try {
                            final JSONObject jo_items = ja_items.optJSONObject(i);
                            if (jo_items != null) {
                                JSONObject jo_metadata = jo_items.optJSONObject("metadata");
                                JSONObject jo_status = jo_items.optJSONObject("status");
                                JSONObject jo_spec = jo_items.optJSONObject("spec");
                                if (jo_metadata != null && jo_status != null && jo_spec != null) {
                                    pVName = jo_metadata.optString("name");
                                    pVUuid = jo_metadata.optString("uid");
                                    pVCreatedTime = EKSRequests.dateFormat(jo_metadata.optString("creationTimestamp"));
                                    pVStatus = jo_status.optString("phase");
                                    pVStorageClass = jo_spec.optString("storageClassName");
                                    final JSONObject jo_capacity = jo_spec.optJSONObject("capacity");
                                    long memoryInByte = EKSRequests.convertingToByte(jo_capacity.optString("storage"));
                                    pVCapacity = EKSRequests.memoryConvertion(3, memoryInByte);
                                    final JSONArray ja_accessMode = jo_spec.optJSONArray("accessModes");
                                    // Only the first listed access mode is shown.
                                    pVAccessMode = ja_accessMode.optString(0);
                                    if (jo_spec.has("claimRef")) {
                                        final JSONObject jo_claim = jo_spec.optJSONObject("claimRef");
                                        // The name comes before the namespace here, for example
                                        // "data/default", which is the reverse of the pod lookup
                                        // key.
                                        pVClaim = jo_claim.optString("name")+ "/" + jo_claim.optString("namespace");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPVDetails()::Error in iterating and parsing Persistent Volume Details::PV items="+ ja_items +"::Index="+ i);
                            e.printStackTrace();
                        }

                        if (pVName != null && !pVName.isEmpty()) {
                            final Map<String, String> row = new HashMap<>();
                            row.put("PVName", pVName);
                            row.put("PVUuid", pVUuid);
                            row.put("display name", pVName);
                            row.put("PVCreatedTime", pVCreatedTime);
                            row.put("PVStatus", pVStatus);
                            row.put("PVStorageClass", pVStorageClass);
                            row.put("PVCapacity", String.valueOf(pVCapacity));
                            row.put("PVAccessMode", pVAccessMode);
                            row.put("PVClaim", pVClaim);

                            pvMap.put(pVName, row);
                        }
                    }
                }
            } else if (commandResponse.containsKey("get persistentvolumes -o json --all-namespaces")) {
                AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPVDetails()::No response data found for kubectl command "+ "get persistentvolumes -o json --all-namespaces");
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPVDetails()::Error in parsing Persistent Volume Details from kubectl response::Response="+ commandResponse.get("get persistentvolumes -o json --all-namespaces"));
            e.printStackTrace();
        }
        tabularMetrics.put("Persistent Volumes Details", pvMap);
    }

    /**
     * Builds one row per persistent volume claim; an item missing metadata, status or spec is
     * dropped. The access mode is the first one listed, or "N.D" when there is none, and the
     * requested storage is converted the same way as PV capacity.
     */
    private void getPVCDetails() {
        final Map<String, Map<String, String>> pvcMap = new HashMap<>();
        try {
            tableHeaders.put("Persistent Volumes Claim Details", new HashSet<>(Arrays.asList("PVCName", "PVCUuid", "PVCNamespace", "PVCCreatedTime", "PVCStatus", "PVCStorageClass", "PVCVolume", "PVCAccessMode", "PVCRequest") ));
            final JSONObject jsonObj = commandResponse.get("get persistentvolumeclaims -o json --all-namespaces");
            if (jsonObj != null) {
                final JSONArray ja_items = jsonObj.optJSONArray("items");
                if (ja_items != null) {
                    for (int i = 0; i < ja_items.length(); i++) {
                        String pVCName = null, pVCUuid = "N.D", pVCNamespace = "N.D", pVCCreatedTime = "N.D", pVCStatus = "N.D", pVCStorageClass = "N.D", pVCVolume = "N.D", pVCAccessMode = "N.D";
                        double pVCRequest = -1;
                        try {
                            final JSONObject jo_items = ja_items.optJSONObject(i);
                            if (jo_items != null) {
                                JSONObject jo_metadata = jo_items.optJSONObject("metadata");
                                JSONObject jo_status = jo_items.optJSONObject("status");
                                JSONObject jo_spec = jo_items.optJSONObject("spec");
                                if (jo_metadata != null && jo_status != null && jo_spec != null) {
                                    pVCNamespace = jo_metadata.optString("namespace");
                                    pVCName = jo_metadata.optString("name");
                                    pVCUuid = jo_metadata.optString("uid");
                                    pVCCreatedTime = EKSRequests.dateFormat(jo_metadata.optString("creationTimestamp"));
                                    pVCStatus = jo_status.optString("phase");
                                    pVCStorageClass = jo_spec.optString("storageClassName");
                                    pVCVolume = jo_spec.optString("volumeName");
                                    final JSONArray ja_accessMode = jo_spec.optJSONArray("accessModes");
                                    pVCAccessMode = ja_accessMode != null ? ja_accessMode.optString(0) : "N.D";
                                    final JSONObject ja_resources = jo_spec.optJSONObject("resources");
                                    if (ja_resources != null) {
                                        final JSONObject ja_requests = ja_resources.optJSONObject("requests");
                                        // Passes "-1" to the converter when the claim has no
                                        // requests object.
                                        long memoryInByte = EKSRequests.convertingToByte(ja_requests != null ? ja_requests.optString("storage") : "-1");
                                        pVCRequest = EKSRequests.memoryConvertion(3, memoryInByte);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPVCDetails()::Error in iterating and parsing Persistent Volume Claim Details::PVC items="+ ja_items +"::Index="+ i);
                            e.printStackTrace();
                        }

                        if (pVCName != null && !pVCName.isEmpty()) {
                            final Map<String, String> row = new HashMap<>();
                            row.put("PVCName", pVCName);
                            row.put("PVCUuid", pVCUuid);
                            row.put("PVCNamespace", pVCNamespace);
                            row.put("PVCCreatedTime", pVCCreatedTime);
                            row.put("PVCStatus", pVCStatus);
                            row.put("PVCStorageClass", pVCStorageClass);
                            row.put("PVCVolume", pVCVolume);
                            row.put("PVCAccessMode", pVCAccessMode);
                            row.put("PVCRequest", String.valueOf(pVCRequest));

                            pvcMap.put(pVCName, row);
                        }
                    }
                }
            } else if (commandResponse.containsKey("get persistentvolumeclaims -o json --all-namespaces")) {
                AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPVCDetails()::No response data found for kubectl command "+ "get persistentvolumeclaims -o json --all-namespaces");
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::getPVCDetails()::Error in parsing Persistent Volume Claim Details from kubectl response::Response="+ commandResponse.get("get persistentvolumeclaims -o json --all-namespaces"));
            e.printStackTrace();
        }
        tabularMetrics.put("Persistent Volumes Claim Details", pvcMap);
    }

    /**
     * Returns dividend / divisor as a double, or -1 when the divisor is zero or negative or the
     * dividend is negative. For 3 and 4 it returns 0.75; for 3 and 0 it returns -1.
     */
    public double checkAndDivideValues(final int dividend, final int divisor) {
        try {
            if (divisor <= 0 || dividend < 0) {
                return -1;
            }
        } catch (Exception e) {
            AMLog.debug("AmazonMonitor::EKS::["+ resourceId +"]::checkAndDivideValues()::Error while dividing values : dividend -"+ dividend +", divisor:"+ divisor);
            e.printStackTrace();
            return -1;
        }
        return (double) dividend / divisor;
    }
}
