/*
 * Runs a periodic job that recomputes the availability and health of monitored applications and
 * their instances over the latest five-minute window. On every fifth run it also averages raw
 * metrics, applies attribute thresholds, inserts aggregated raw rows through the add.archived
 * queries and unmanages cloud instances that stopped reporting. init schedules one shared
 * ScheduledAttributeUpdate task at a fixed rate. Each run loads the applications, calls
 * runAppDataAggregatorTask when due, then passes each application through
 * updateAttributesOfApplication, where getAverage feeds applyThresholds. The static executionCount
 * cycles from 1 to 5 and is shared by every task object, and the cache keeps the last aggregation
 * end time per id so the next aggregation continues from it.
 */
package com.calvodex.apminsight.server.attributes;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.db.APMInsightQueryConstructor;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.calvodex.apminsight.server.db.PartitionContext;
import com.calvodex.apminsight.server.mo.ApmInsightAgentManagerAPI;
import com.calvodex.apminsight.server.util.APMInsightUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class ScheduledAttributeUpdater {

    /**
     * Set to true by init, and nothing in this class resets it, so it reports that scheduling was
     * started, not that a run is in progress.
     */
    public static boolean isRunning = false;

    /**
     * Both the initial delay and the period of the schedule, 60000 ms by default. init reads it
     * once, so changing it later does not reschedule, but constructAggregatorQuery reads it on
     * every call as the non-PostgreSQL bucket width.
     */
    public static long attributeScheduledUpdateInterval = 60000l; // time gap between any two consecutive scheduled task
    /**
     * Width of every time window: each run looks back 300000 ms (five minutes) from the current
     * time, which matches five runs at the default interval.
     */
    public static final long ATTRIBUTE_SCHEDULED_UPDATE_DURATION = 300000l; // handle the data to be applied for only latest ATTRIBUTE_SCHEDULED_UPDATE_DURATION data

    /**
     * Created on the first call to getAttributeUpdaterTask() and reused by every later call,
     * including the one made by init.
     */
    private static ScheduledAttributeUpdate scheduledAttributeUpdateTask;

    /**
     * Run counter kept in the range 1 to MAX_EXECUTION_COUNT. It is static, so any
     * ScheduledAttributeUpdate instance that runs, app-specific ones included, advances the same
     * cycle.
     */
    private static int executionCount = 1;

    /**
     * Runs per cycle: thresholds and aggregation happen only on the run where executionCount
     * equals 5, that is once in every five runs.
     */
    private static final int MAX_EXECUTION_COUNT = 5;

    /**
     * Cache key prefix under which aggregateData stores, per id, the end time of the last
     * successful aggregation.
     */
    private static final String APPDATA_LAST_AGGREGATED_TIME = "APPDATA_LAST_AGGREGATED_TIME";


    /**
     * Each call creates its own single-thread executor and schedules the shared task with a delay
     * and period equal to the interval; with the default the first run comes after 60 s, then one
     * every 60 s. Under ScheduledExecutorService rules, an exception escaping run suppresses all
     * later runs of this schedule.
     */
    public static void init()
    {
        ScheduledExecutorService sExecutorService = Executors.newSingleThreadScheduledExecutor();
        sExecutorService.scheduleAtFixedRate(getAttributeUpdaterTask(),attributeScheduledUpdateInterval , attributeScheduledUpdateInterval , TimeUnit.MILLISECONDS);

        isRunning = true;

        APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater will start in {0} ms. Will work recursively for {1} ms", new Object[]{attributeScheduledUpdateInterval, attributeScheduledUpdateInterval});
    }

    /**
     * Lazily creates the shared task, so every caller and the scheduler work on the same object.
     */
    public static ScheduledAttributeUpdate getAttributeUpdaterTask()
    {
        if (scheduledAttributeUpdateTask == null) {
            scheduledAttributeUpdateTask = new ScheduledAttributeUpdate();
        }

        return scheduledAttributeUpdateTask;
    }

    /**
     * Builds a fresh task limited to one application on every call. The task is not scheduled
     * here, so the caller decides when run executes.
     */
    public static ScheduledAttributeUpdate getAttributeUpdaterTask(Long appId)
    {
        ScheduledAttributeUpdate appSpecificAttributeUpdateTask = new ScheduledAttributeUpdate(appId);
        return appSpecificAttributeUpdateTask;
    }

    /**
     * Performs one pass per run call: with appId null it covers all applications, otherwise only
     * the given one.
     */
    public static class ScheduledAttributeUpdate  implements  Runnable
    {

        private static final String CLZ_NAME = "ScheduledAttributeUpdate";

        private Long appId = null;

        public ScheduledAttributeUpdate() {
        }

        public ScheduledAttributeUpdate(Long appId) {
            this.appId = appId;
        }

        public void run()
        {
            // Threshold work is due only when the counter is 5. The counter goes 1, 2, 3, 4, 5
            // across runs, so with a 60 s period thresholds run about every 300 s.
            boolean canApplyAttrThreshold = ScheduledAttributeUpdater.executionCount == MAX_EXECUTION_COUNT; //Execute attribute threshold for every 5 min

            long[] timeWindow = getTimeWindow();

            APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Schedule work started with Timewindow [{1} : {2} and its executed count {3}]", new Object[]{CLZ_NAME, timeWindow[0], timeWindow[1], executionCount});
            APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Does Schedule work can apply threshold for attributes -  {1}]", new Object[]{CLZ_NAME, canApplyAttrThreshold});

            Map<Long, ApplicationInfo> allApplications = new HashMap<>();
            // An app-specific task puts one entry whose value may be null. Null values are skipped
            // below and in runAppDataAggregatorTask.
            if (appId != null) {
                allApplications.put(appId, APMInsightDBUtil.getApplicationInfo(appId));
            } else {
                allApplications = APMInsightDBUtil.getAllApplicationInfo();
            }

            // Aggregation runs before the per-application updates of the same pass and uses the
            // same map.
            if (canApplyAttrThreshold) { // Aggregate for every 5
                ScheduledAttributeUpdater.runAppDataAggregatorTask(allApplications);
            }


            for (Map.Entry<Long, ApplicationInfo> eachApplication : allApplications.entrySet()) {
                if (eachApplication.getValue() != null) {

                    ApplicationInfo applicationInfo = eachApplication.getValue();

                    updateAttributesOfApplication(applicationInfo , timeWindow , canApplyAttrThreshold);
                }

            }

            // The counter advances after the pass and wraps from 6 back to 1, so the sequence 1 to
            // 5 repeats.
            executionCount ++;

            if(executionCount > MAX_EXECUTION_COUNT)
            {
                executionCount = 1;
            }

        }



        /**
         * The window ends when the method is called and starts 300000 ms earlier. run takes one
         * snapshot, so every application and instance in a pass uses the same bounds.
         */
        private long[] getTimeWindow()
        {
            long timeWindowEnd = System.currentTimeMillis();
            long timeWindowStart =  timeWindowEnd - ATTRIBUTE_SCHEDULED_UPDATE_DURATION;
            return new long[]{timeWindowStart, timeWindowEnd};
        }

        /**
         * Public entry for updating one application outside the schedule. It uses a fresh window
         * and sets the threshold flag only when executionCount currently equals 4, unlike run,
         * which uses 5.
         */
        public void updateAttributesOfApplication(ApplicationInfo applicationInfo)
        {
            updateAttributesOfApplication(applicationInfo , getTimeWindow(), ScheduledAttributeUpdater.executionCount == (MAX_EXECUTION_COUNT-1));
        }


        private void updateAttributesOfApplication(ApplicationInfo applicationInfo , long[] timeWindow , boolean canApplyAttrThreshold)
        {
            APMInsightLogger.getLogger().log(Level.INFO, "Updating attributes of the application :: {0}", new Object[]{applicationInfo.getApplicationId()});

            AvailabilityState oldAppAvailabilityState = AttributeAndThresholdAPI.getAvailability(applicationInfo.getApplicationId(), ResourceType.APPLICATION);
            APMInsightLogger.getLogger().log(Level.FINE, "Old availability state of the application :: {0} is {1}", new Object[]{applicationInfo.getApplicationId(), oldAppAvailabilityState.name()});

            // Starts as AVAILABLE, and only the no-health-attribute branch lowers it directly. The
            // rules after the loop can still turn it into TROUBLE or NOTAVAILABLE.
            AvailabilityState latestAppAvailabilityState = AvailabilityState.AVAILABLE;
            // Sum of getNumericalForm() over the instances checked in the no-health-attribute
            // branch; only whether it is above zero is used below.
            int instanceStateCount=0;
            // Counts unmanaged instances that are auto-suspended in the cache or were already
            // NOTAVAILABLE, plus checked instances whose fresh state is NOTAVAILABLE. Instances
            // under maintenance are never counted.
            int instanceNotAvalCount=0;

            for (Long instanceResId : applicationInfo.getInstanceIds()) {

                // Unmanaged instances are not rechecked. Their stored state and the auto-suspend
                // cache only decide whether they count toward instanceNotAvalCount.
                if (InsightUtilApi.isUnManaged(instanceResId)) {
                    AvailabilityState oldInsAvailabilityState = AttributeAndThresholdAPI.getAvailability(instanceResId, ResourceType.INSTANCE);
                    String cacheValue = APMInsightCacheAPI.getMapValue(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_INSTANCES"), String.valueOf(instanceResId));
                    // The cache value must be exactly the string true. An empty or missing value
                    // falls back to the stored availability.
                    if((!StringUtils.isEmptyString(cacheValue) && cacheValue.equals("true")) || oldInsAvailabilityState.equals(AvailabilityState.NOTAVAILABLE)) {
                        instanceNotAvalCount++;
                    }
                    APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Instance {1} is unmanaged! hence RCA cannot be applied.", new Object[]{CLZ_NAME, instanceResId});
                } else if (InsightUtilApi.isUnderMaintenance(instanceResId)) {
                    APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Instance {1} is undermaintenance! hence RCA cannot be applied.", new Object[]{CLZ_NAME, instanceResId});
                } else {


                    // Recomputes and stores the instance's availability from data inside the
                    // window.
                    AvailabilityState latestInsAvailabilityState = AttributeAndThresholdAPI.checkAndUpdateAvailability(ResourceType.INSTANCE, instanceResId, timeWindow[0], timeWindow[1]);
                    // When a health attribute exists, instance health is updated and the instance
                    // state does not touch the application state directly; only the count rule
                    // after the loop can.
                    if (AttributeAndThresholdAPI.hasHealthAttribute()) {
                        // Runs only on the fifth run of the cycle and only for instances found
                        // AVAILABLE. A failure is logged, so the health update and the remaining
                        // instances still proceed.
                        if(canApplyAttrThreshold && latestInsAvailabilityState.equals(AvailabilityState.AVAILABLE))
                        {
                            try {
                                getAvgAndApplyThreshold(instanceResId, applicationInfo.getApplicationId(), Attribute.getHealthDependentAttributes(), timeWindow[0], timeWindow[1]);
                            } catch (Exception e) {
                                APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to update health for ApmInsight Instance :: " + instanceResId, e);
                            }
                        }

                        // Health is refreshed on every run, stamped with the window end, whether
                        // or not thresholds ran.
                        AttributeAndThresholdAPI.updateHealthAttr(ResourceType.INSTANCE, instanceResId, timeWindow[1]);
                    }
                    else{
                        // Any instance that is not AVAILABLE marks the application NOTAVAILABLE,
                        // and later instances cannot raise it back.
                        latestAppAvailabilityState = !latestInsAvailabilityState.equals(AvailabilityState.AVAILABLE) ? AvailabilityState.NOTAVAILABLE : latestAppAvailabilityState;
                        instanceStateCount+= latestInsAvailabilityState.getNumericalForm();
                    }

                    if (latestInsAvailabilityState.equals(AvailabilityState.NOTAVAILABLE)) {
                        instanceNotAvalCount++;
                    }
                    // The suspension check for stalled cloud instances follows the same five-run
                    // cycle.
                    if(canApplyAttrThreshold)
                    {
                        //check and suspend non communicating cloud instances.
                        ScheduledAttributeUpdater.checkAndSuspendNonCommunicatingMonitor(applicationInfo, instanceResId);
                    }
                }

            }

            // A NOTAVAILABLE result becomes TROUBLE when the summed numerical forms are above
            // zero. Which states add to that sum depends on AvailabilityState.
            if (latestAppAvailabilityState.equals(AvailabilityState.NOTAVAILABLE) && instanceStateCount>0) {//if atleast one is meaning the inst stream may be interrupted Or MO created but Inst not yet been created.
                latestAppAvailabilityState=AvailabilityState.TROUBLE;
            }

//           if instance stream is interrupted then all instances will be in not available state and hence application also will be marked as not available.
            if(applicationInfo.getInstanceCount()==instanceNotAvalCount){
                latestAppAvailabilityState=AvailabilityState.NOTAVAILABLE;
            }


            // The new state is stored only when it differs from the old one, stamped with the
            // window end.
            if (!latestAppAvailabilityState.equals(oldAppAvailabilityState)) {
                AttributeAndThresholdAPI.updateAvailabilityAttr(ResourceType.APPLICATION, applicationInfo.getApplicationId(), latestAppAvailabilityState, timeWindow[1]);
            }



            try
            {
                // Application thresholds use application-scoped averages and run only on the fifth
                // run while the application is AVAILABLE. Errors are logged and do not stop the
                // health update below.
                if(canApplyAttrThreshold && latestAppAvailabilityState.equals(AvailabilityState.AVAILABLE))
                {
                    getAppAvgAndApplyThreshold(applicationInfo.getApplicationId(), Attribute.getHealthDependentAttributes(), timeWindow[0], timeWindow[1]);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while doing getAppAvgAndApplyThreshold :: ", new Object[]{e.getMessage()});

            }

            // Application health is refreshed on every run, after the state and thresholds above.
            AttributeAndThresholdAPI.updateHealthAttr(ResourceType.APPLICATION, applicationInfo.getApplicationId(), timeWindow[1]);

            APMInsightLogger.getLogger().log(Level.FINE, "Latest availability state of the application :: {0} is {1}", new Object[]{applicationInfo.getApplicationId(), latestAppAvailabilityState.name()});
        }


        /**
         * Feeds each attribute's value from the averaged rows into threshold evaluation.
         * instanceResult columns 0-3 build the apdex info, 4-9 the response-time info and 10-11
         * the warning and fatal counts; jvmResult columns 0-3 map to CPU, total memory, free
         * memory and JIT time. It returns true once any attribute completes without an exception,
         * whether or not either row exists.
         */
        private boolean applyThresholds(Long resId, Long applicationResId, Attribute[] attributes, long startTime, long endTime,
                Object[] instanceResult, Object[] jvmResult, ResourceType resourceType)
        {

            boolean rawDataAvailable=false;

            ApdexAttributeInfo apdexInfo = null;
            RTAttributeInfo rtInfo = null;
            ExceptionAttributeInfo excInfo = null;

            // The helper objects exist only when the instance row exists. Every branch that reads
            // them sits inside the instanceResult != null check in the loop.
            if(instanceResult != null) {
                apdexInfo = new ApdexAttributeInfo(StringUtils.getAsDouble(instanceResult[0]),
                        StringUtils.getAsDouble(instanceResult[1]), StringUtils.getAsDouble(instanceResult[2]), StringUtils.getAsDouble(instanceResult[3]));
                // Null columns 9 to 11 become 0; the other columns go straight through the
                // StringUtils conversions.
                rtInfo = new RTAttributeInfo(StringUtils.getAsDouble(instanceResult[4]),
                        StringUtils.getAsLong(instanceResult[5]),StringUtils.getAsLong(instanceResult[6]),StringUtils.getAsDouble(instanceResult[7]),
                        StringUtils.getAsLong(instanceResult[8]),(instanceResult[9]==null?0:StringUtils.getAsLong(instanceResult[9])));
                excInfo = new ExceptionAttributeInfo( (instanceResult[10]==null?0:StringUtils.getAsLong(instanceResult[10])),(instanceResult[11]==null?0:StringUtils.getAsLong(instanceResult[11])));

            }
            else
            {
                APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: No raw data available for {1}[{2}] attributes", new Object[]{CLZ_NAME, resourceType.name() , resId});

            }

            if(jvmResult == null){

                APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: No raw data available for {1}[{2}] JVM attributes", new Object[]{CLZ_NAME, resourceType.name() , resId});
            }

            // Stays empty unless the MONITORERROR branch sets it. It is declared outside the loop,
            // so a message set there is passed to the attributes processed after it in the same
            // call.
            String textToAppend = "";

            for (Attribute attribute : attributes) {
                // Each attribute has its own try block, so one failing lookup or update is logged
                // and the loop moves on to the next attribute.
                try {


                    // Attribute ids depend on the resource type, so the same attribute resolves
                    // separately for INSTANCE and APPLICATION.
                    long attrId = AttributeAndThresholdAPI.getAttributeResId(attribute, resourceType);


                    // At most one name branch matches each attribute. Attributes without a branch
                    // still reach the success log and set the return flag.
                    if (instanceResult != null) {


                        if (Attribute.APDEX.equals(attribute)) {

                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(apdexInfo.getApdex()), endTime, textToAppend);


                        } else if (Attribute.SATISFIED.equals(attribute)) {

                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId,String.valueOf(apdexInfo.getSatisfied()), endTime, textToAppend);


                        } else if (Attribute.TOLERATING.equals(attribute)) {

                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId,String.valueOf(apdexInfo.getFrustrated()), endTime, textToAppend);


                        } else if (Attribute.FRUSTRATED.equals(attribute)) {


                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId,String.valueOf(apdexInfo.getTolerating()), endTime, textToAppend);


                        } else if (Attribute.THROUGHPUT.equals(attribute)) {

                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(rtInfo.getThroughPut()), endTime, textToAppend);


                        } else if (Attribute.COUNT.equals(attribute)) {

                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(rtInfo.getRequestCount()), endTime, textToAppend);


                        } else if (Attribute.ERRORCOUNT.equals(attribute)) {

                            // error count and request count thresholds are read from global configuration in DB, with defaults when unset or invalid
                            boolean isErrorRateThresholdCheckEnabled = DBUtil.getGlobalConfigValueasBoolean("am.apminsight.errorcount.threshold.dependent");

                            // Missing or non-numeric config values fall back to 80 errors and 10
                            // requests.
                            Integer errorThresholdValue    = parseIntegerOrDefault(DBUtil.getGlobalConfigValue("am.apminsight.errcount.threshold.dpndnt.value")    , 80);
                            Integer requestCountThreshold  = parseIntegerOrDefault(DBUtil.getGlobalConfigValue("am.apminsight.errcount.threshold.dpndnt.req.count"), 10);

                            double currentErrorCount   = rtInfo.getErrorCount();
                            double currentRequestCount = rtInfo.getRequestCount();

                            boolean isCurrentErrRateBelowErrThreshold = currentErrorCount < errorThresholdValue;

                            // The value is skipped only when the check is enabled, the errors
                            // reach the threshold and the requests stay below theirs. With the
                            // defaults, 90 errors on 5 requests is skipped and logged, while 90
                            // errors on 12 requests, or 50 errors on any count, is applied.
                            if (!isErrorRateThresholdCheckEnabled || isCurrentErrRateBelowErrThreshold || (currentErrorCount >= errorThresholdValue && currentRequestCount >= requestCountThreshold))
                            {
                                AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(currentErrorCount), endTime, textToAppend);
                            }
                            else if (currentErrorCount >= errorThresholdValue && currentRequestCount < requestCountThreshold)
                            {
                                APMInsightLogger.getLogger().log(Level.WARNING, "[{0}]: Threshold skipped for {1}[{2}] attribute [{3}] due to custom config => errorRate [{4}], reqCount [{5}] ", new Object[]{CLZ_NAME, resourceType.name(), resId, attribute.getDisplayName(), currentErrorCount, currentRequestCount});
                            }

                        } else if (Attribute.WARNINGCOUNT.equals(attribute)) {

                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId,String.valueOf(excInfo.getWarningCount()), endTime, textToAppend);


                        } else if (Attribute.FATALCOUNT.equals(attribute)) {

                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId,String.valueOf(excInfo.getFatalCount()), endTime, textToAppend);


                        }else if (Attribute.RESPONSE_TIME.equals(attribute)) {

                            // Response time goes through applyThreshold with the numeric value,
                            // not through the pattern matcher with a string like the other
                            // attributes.
                            AttributeAndThresholdAPI.applyThreshold(resId, attrId, rtInfo.getResponseTime(), endTime);


                        }
                    }
                    else {

                        //resp has to be sent to make avilablity as available for apps that are up and running, but does not perform any activity
                        if(DBUtil.getGlobalConfigValueasBoolean("am.apminsight.request.threshold.enable")) {
                            // With this config on and no instance row, COUNT receives 0 so an idle
                            // application still gets a value; other attributes receive nothing.
                            if (Attribute.COUNT.equals(attribute)) {
                                AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(0), endTime, textToAppend);
                            }
                        }
                    }


                    // JVM attributes are handled independently of the instance row, so either
                    // result can be missing on its own.
                    if (jvmResult != null) {



                        if (Attribute.CPUUTIL.equals(attribute)) {

                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(jvmResult[0]), endTime, textToAppend);


                        } else if (Attribute.RUNTIMETOTALMEMORY.equals(attribute)) {

                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(jvmResult[1]), endTime, textToAppend);


                        } else if (Attribute.RUNTIMEFREEMEMORY.equals(attribute)) {

                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(jvmResult[2]), endTime, textToAppend);


                        } else if (Attribute.JITTIME.equals(attribute)) {

                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(jvmResult[3]), endTime, textToAppend);


                        }
                    }

                    // The instance-creation alert applies only at application scope and reads its
                    // global flag from the cache.
                    if(resourceType.equals(ResourceType.APPLICATION) && Attribute.MONITORERROR.equals(attribute)) {
                        if (DBUtil.getGlobalConfigValueasBooleanFromCache("am.apminsight.inscreation.alert.enabled")) {

                                // The query covers the same window, takes the application id twice
                                // and runs on the raw-data adapter.
                                String recentInstances = SQLQueryAPI.getSQLString("get.recent.ins.count", new Object[]{applicationResId, applicationResId, startTime, endTime});
                                APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Recent Instance Creation fetch query: [{1}]", new Object[]{CLZ_NAME, recentInstances});

                                List<String> recentInstancesQuery = SQLQueryAPI.getAsListOfString(recentInstances, 1, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
                                APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Recently created Instance list: [{1}]", new Object[]{CLZ_NAME, (recentInstancesQuery!=null?recentInstancesQuery.toString():recentInstancesQuery)});
                                AMThresholdApplier amThresholdApplier = new AMThresholdApplier();
                                // A non-empty list applies value 1 with a message listing the ids
                                // as CSV; an empty list applies value 5 with the current text.
                                // Both go through AMThresholdApplier with the ids cast to int.
                                if (recentInstancesQuery.size() > 0) {
                                    textToAppend = FormatUtil.getString("am.apminsight.instance.creation.alert.message", new String[]{StringUtils.getAsCSV(recentInstancesQuery, false)});
                                    amThresholdApplier.applyThreshold(applicationResId.intValue(), (int) attrId, 1, endTime, textToAppend);
                                    APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Error attribute - {1} RCA applied message: [{2}]", new Object[]{CLZ_NAME, attrId, textToAppend});

                                }
                                else{
                                    amThresholdApplier.applyThreshold(applicationResId.intValue(), (int) attrId, 5, endTime, textToAppend);

                                }


                        }
                    }

                // Reached only when no exception occurred for this attribute.
                rawDataAvailable = true;

                APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Threshold applied for {1}[{2}] attribute [{3}]", new Object[]{CLZ_NAME, resourceType.name(), resId, attribute.getDisplayName()});

            }
            catch(Exception ex)
            {

                APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Error while applying Threshold for {1}[{2}] attribute [{3}]", new Object[]{CLZ_NAME, resourceType.name(), resId, attribute.getDisplayName()});

                ex.printStackTrace();
            }


            }

            return rawDataAvailable;
        }


        /**
         * Instance scope: both averages are filtered by the instance id within the application's
         * partition.
         */
        private boolean getAvgAndApplyThreshold(Long instanceResId, Long applicationResId, Attribute[] attributes, long startTime, long endTime) throws Exception
        {
            Object[] instanceResult = getAverage(instanceResId,applicationResId,"Instance",startTime, endTime);
            Object[] jvmResult      = getAverage(instanceResId,applicationResId,"JVM",startTime, endTime);

            return applyThresholds(instanceResId, applicationResId, attributes, startTime, endTime, instanceResult, jvmResult, ResourceType.INSTANCE);
        }

        /**
         * Application scope: the application id is also passed as the resource id, and the result
         * is evaluated against APPLICATION attribute ids.
         */
        private boolean getAppAvgAndApplyThreshold(Long applicationResId, Attribute[] attributes, long startTime, long endTime) throws Exception
        {
            Object[] instanceResult = getAverage(applicationResId,applicationResId,"Instance",startTime, endTime);
            Object[] jvmResult      = getAverage(applicationResId,applicationResId,"JVM",startTime, endTime);

            return applyThresholds(applicationResId, applicationResId, attributes, startTime, endTime, instanceResult, jvmResult, ResourceType.APPLICATION);
        }




        /**
         * Returns the first row of a query over the application's raw table within the window:
         * apdex and response-time figures for "Instance", and JVM metrics for any other queryType.
         */
        private static Object[] getAverage(Long resId,Long applicationId, String queryType,long startTime, long endTime) throws Exception
        {

            Object[] averageValue = null;

            String query;


            // The partition lookup is keyed by application id, so raw tables are chosen per
            // application even for instance queries.
            PartitionContext pContext = new PartitionContext(applicationId);
            if("Instance".equals(queryType)) {

                pContext.setDataTableType(APMDataTableType.INS_APDEX_DATA);
                String lookupInfo = pContext.getDataTableType().getLookupInfo(DataType.RAW, pContext.getApplicationId());
                APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo, new Long[]{startTime, endTime});

                String queryName = "get.apdexrtvalues.byid";
                // Window length in seconds: the standard 300000 ms window gives 300, which the
                // query receives three times.
                int timeInterval = (int) ((endTime - startTime)/1000l);
                Object[] queryParams = {timeInterval,timeInterval,timeInterval,null,pContext.getDataTableType().getIdColumnName(),resId,applicationId,startTime,endTime};
                query = qC.constructQuery(queryName, pContext, queryParams,3);

            }
            else    // if jvm ,
            {
                pContext.setDataTableType(APMDataTableType.JVM_METRIC_DATA);
                String lookupInfo = pContext.getDataTableType().getLookupInfo(DataType.RAW, pContext.getApplicationId());
                APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo, new Long[]{startTime, endTime});

                String queryName = "get.jvmMetrics.forins";
                Object[] queryParams = {null,resId,startTime,endTime};
                query = qC.constructQuery(queryName, pContext, queryParams);

            }



            // Reads through the default adapter, while aggregation writes through the raw-data
            // adapter. applyThresholds treats a null result as missing data.
            averageValue  = SQLQueryAPI.getFirstResultAsArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

            return averageValue;
        }

    } // end of innerClass

    /**
     * Unmanages a cloud instance whose agent has not communicated within the configured number of
     * minutes, but only for applications that support auto scaling. For example, a limit of 30
     * gives 1800000 ms, so an instance last heard from more than 30 minutes ago is unmanaged. A
     * missing or non-numeric limit makes Long.parseLong throw; that is caught and logged as a
     * warning, as is any other failure.
     */
    private static void checkAndSuspendNonCommunicatingMonitor(ApplicationInfo appInfo,Long instanceId)
    {
        long applicationId=appInfo.getApplicationId();
        try
        {
            if(!InsightUtilApi.isAutoScaleSupported(applicationId,"")) {
                return;
            }
            InstanceInfo iInfo = APMInsightDBUtil.getInstanceInfoForInsId(instanceId);
            if(iInfo.isCloudIns())
            {
                long lastCommunicationTime=APMInsightDBUtil.getAgentLastCommunicatedTime(instanceId);
                String communicationTimeout=DBUtil.getGlobalConfigValue("am.apminsight.noncommunicating.time.limit");
                if(lastCommunicationTime < System.currentTimeMillis() - (Long.parseLong(communicationTimeout) * 60 *1000l))
                {
                    ApmInsightAgentManagerAPI.unManageAgents(ResourceType.INSTANCE,instanceId);
                    InsightUtilApi.markEvent(instanceId,applicationId, APMInsightUtil.APMEvent.UNMANAGE);
                    // If unmanaging leaves the application itself unmanaged, its suspended state
                    // is updated with value 0 through the named query.
                    if(InsightUtilApi.isUnManaged(applicationId))
                    {
                        String query = SQLQueryAPI.getSQLString("update.applications.suspendedstate",new Object[]{0,applicationId});
                        SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

                    }
                }
            }
        }
        catch (Exception e)
        {
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while checking Auto scale supported monitor : "+instanceId);
        }

    }



    /**
     * Aggregates each application's instance apdex raw data, then aggregates the JVM metric data
     * once, keyed by getActualUserId() rather than an application id. Each aggregateData call
     * catches its own failures, so one application failing does not stop the rest.
     */
    public static void runAppDataAggregatorTask(Map<Long, ApplicationInfo> allApplications){

        for (Map.Entry<Long, ApplicationInfo> eachApplication : allApplications.entrySet()) {
            if (eachApplication.getValue() != null) {
                long appId              = eachApplication.getValue().getApplicationId();
                aggregateData(appId,APMDataTableType.INS_APDEX_DATA,"add.archived.ins.apdex.data"); //No I18N
            }
        }
        long appId = InsightUtilApi.getActualUserId();
        aggregateData(appId,APMDataTableType.JVM_METRIC_DATA,"add.archived.jvm.metrics.data"); // No I18N

    }

    /**
     * Builds an aggregation select from the last aggregated time to now and wraps it in the insert
     * query named by queryKey, aimed at the first partition table; it then runs it on the raw-data
     * adapter. The cache is updated only after the update succeeds, so after a failure the next
     * run starts from the old time and covers the missed span again.
     */
    private static void aggregateData(long appId,APMDataTableType dataTableType,String queryKey){
        try{

            PartitionContext context = new PartitionContext(appId);
            context.setDataTableType(dataTableType);
            context.setDataType(DataType.RAW);

            Long[] timePair = getTimePair(appId);
            String queryForTable = constructAggregatorQuery(context, timePair);

            String[] tables = DefaultPartitionHandler.getTables(context);
            String query = SQLQueryAPI.getSQLString(queryKey, new Object[]{tables[0],queryForTable});

            SQLQueryAPI.executeUpdate(query,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());

            APMInsightCacheAPI.addToCache(APMInsightCacheAPI.getCacheKeyWithId(APPDATA_LAST_AGGREGATED_TIME,appId),timePair[1]);
        }
        catch(Exception ex){
            APMInsightLogger.getLogger().log(Level.SEVERE, " ScheduledAttributeUpdater : Exception in aggregating data for appId: [{0}] : Datatable Type [{1}]",new Object[]{appId,dataTableType}); // No I18N
            ex.printStackTrace();
        }

    }

    /**
     * The window starts at the cached last end time, or five minutes before now when the cache
     * gives -1, and ends now. For example, a last end at T with the current time at T+300000 gives
     * [T, T+300000]; the Calendar round trip does not change the values.
     */
    private static Long[] getTimePair(Long applicationId){
        long currentTime = System.currentTimeMillis();
        Long[] timePair = new Long[2];

        Calendar cal    = new GregorianCalendar();

        long lastDCTime     = StringUtils.getAsLong(APMInsightCacheAPI.getSimpleValue(APMInsightCacheAPI.getCacheKeyWithId(APPDATA_LAST_AGGREGATED_TIME,applicationId)));

        if(lastDCTime == -1l){

            cal.setTimeInMillis(currentTime - TimeUnit.MINUTES.toMillis(5));
        } else {
            cal.setTimeInMillis(lastDCTime);
        }


        timePair[0] = cal.getTimeInMillis();

        cal.setTimeInMillis(currentTime);
        timePair[1] = cal.getTimeInMillis();

        return timePair;

    }



    private static String constructAggregatorQuery(PartitionContext context, Long[] timePair) throws Exception{
        String queryName;
        String dateformat = "minute";

        // DAILY is mapped to HOURLY and anything else to RAW. aggregateData always passes RAW, so
        // it stays RAW.
        context.setDataType(context.getDataType().equals(DataType.DAILY) ? DataType.HOURLY : DataType.RAW );
        Object[] queryParams;
        if(DBQueryUtil.isPgsql())
        {
            // The query name is built from the table type's abbreviation with underscores replaced
            // by dots, then suffixed with pgsql or mssql depending on the database.
            queryName = "aggregate."+context.getDataTableType().getAbbr().replace("_",".")+".data.pgsql";
            // The PostgreSQL variant groups by the minute format string, which is passed at both
            // ends of the parameter list.
            queryParams = new Object[]{dateformat, null,  timePair[0], timePair[1], dateformat};

        }
        else {
            // Other databases group by the schedule interval in milliseconds, 60000 by default,
            // which is passed four times.
            long timeGap = attributeScheduledUpdateInterval;
            queryName = "aggregate."+context.getDataTableType().getAbbr().replace("_",".")+".data.mssql";
            queryParams = new Object[]{timeGap,timeGap,null,timePair[0], timePair[1],timeGap,timeGap};
        }
        APMInsightQueryConstructor qC = new APMInsightQueryConstructor(context,timePair);
        return qC.constructQuery(queryName,context,queryParams,1);
    }


    /**
     * Returns defaultValue for null or for any text Integer.valueOf rejects, such as abc or a
     * number with surrounding spaces. For example, a null error-threshold setting gives 80.
     */
    private static Integer parseIntegerOrDefault(String value, Integer defaultValue) {
        try {
            return value != null ? Integer.valueOf(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
