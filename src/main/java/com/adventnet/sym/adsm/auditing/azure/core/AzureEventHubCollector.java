/*
 * Receives Azure Event Hub messages through an EventProcessorClient, unpacks the JSON "records"
 * array of each message, and hands every record to EventDataAdapter tagged with an AzureEvent flag
 * and the collector id. getDefaultClientBuilder builds the client. It wires processEvent and
 * processError as callbacks and sets web-socket AMQP, a custom checkpoint store and, when one is
 * configured, an HTTP proxy. Start and Stop drive the client, and Start rebuilds it when the proxy
 * setting has been switched on or off. The callbacks and Start/Stop share the status and
 * prevStatus fields, which decide when AzureCollectorManager receives a new status message.
 */
package com.adventnet.sym.adsm.auditing.azure.core;

import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.AzureAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.azure.core.amqp.AmqpTransportType;
import com.azure.core.amqp.ProxyAuthenticationType;
import com.azure.core.amqp.ProxyOptions;
import com.azure.core.amqp.exception.AmqpException;
import com.azure.messaging.eventhubs.EventProcessorClient;
import com.azure.messaging.eventhubs.EventProcessorClientBuilder;
import com.azure.messaging.eventhubs.models.ErrorContext;
import com.azure.messaging.eventhubs.models.EventContext;
import com.azure.messaging.eventhubs.models.PartitionContext;
import com.calvodex.ads.fw.proxy.ProxyHandler;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.function.Consumer;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AzureEventHubCollector implements AzureEventCollectorTypes {
    
    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    private static final Logger LOGGER = Logger.getLogger("AzureEventHubCollector");

    private final Long collectorId;
    /**
     * Built as hubName.consumerGroup, for example "audit.$Default", and used only to label log
     * lines.
     */
    private final String collectorName;
	private final String eventHubName;
    private final String eventHubConsumerGroup;
	private final String eventHubConnectionString;
    /**
     * Not final because Start replaces it with a newly built client when the proxy setting
     * changes.
     */
    private EventProcessorClient eventProcessorClient;
    /**
     * Holds either an EventCollectorStatus name or a display message derived from the last
     * processing error.
     */
    private String status;
    /**
     * The last status pushed from processError. A new error message is sent to
     * AzureCollectorManager only when it differs from this, so a repeating error is reported once.
     */
    private String prevStatus = null;
	/**
	 * The proxy on/off state that Start last saw. It starts false, so if a proxy is already
	 * configured at construction, the first Start rebuilds the client even though its settings are
	 * unchanged.
	 */
	private boolean prevProxyState = false;


    /**
     * Builds the client immediately but does not start it; collection begins only when Start is
     * called.
     */
    public AzureEventHubCollector(Long collectorId, String eventHubName, String eventHubConnectionString, String eventHubConsumerGroup) {

        this.collectorId = collectorId;
		this.eventHubName = eventHubName;
        this.eventHubConsumerGroup = eventHubConsumerGroup;
        this.eventHubConnectionString = eventHubConnectionString;
        collectorName = eventHubName + "." + eventHubConsumerGroup;
        
        eventProcessorClient = getDefaultClientBuilder().buildEventProcessorClient();

        LOGGER.info(String.format("Configured eventhub collector %s, collecting from %s:%s", collectorName, eventHubName, eventHubConsumerGroup));
    }

    /**
     * Called by the processor client for each received message. A body such as
     * {"records":[{...},{...}]} produces two notify calls, and each map carries AzureEvent=true
     * and COLLECTOR_ID.
     */
    private void processEvent(EventContext eventContext) {
        // The message body is a JSON object holding the events in a "records" array

        String data = eventContext.getEventData().getBodyAsString();

        JSONObject jObj = new JSONObject(data);
        JSONArray records = (JSONArray) jObj.get("records");

        for (int i = 0; i < records.length(); i++) {
            JSONObject event = (JSONObject) records.get(i);
			// The AzureEvent key is what AzureProcessor.isAzureEvent checks to recognise these
			// records.
			event.put("AzureEvent", true);
			event.put("COLLECTOR_ID", collectorId);
            EventDataAdapter.notify(event.toMap());
        }

        // The checkpoint moves only after every record of the message has been handed on, so a
        // record that throws first leaves the message's position unrecorded.
        eventContext.updateCheckpoint();
		
		// Pushes Running once per transition. After Start sets Starting, or after an error has
		// replaced the status, the first successful message sends Running, and later messages skip
		// the update.
		if(status == null || !status.equalsIgnoreCase(EventCollectorStatus.Running.name())){
			status = EventCollectorStatus.Running.name();
			prevStatus=status;
			AzureCollectorManager.updateCollectorStatusMessage(this.collectorId, status);
		}

    }

    /**
     * Turns the client's error into a short status message for this collector and pushes it only
     * when it differs from the last one sent.
     */
    private void processError(ErrorContext errorContext) {

        PartitionContext context = errorContext.getPartitionContext();
 
        LOGGER.severe(String.format("processError(%s) %s: CG=%s ID=%s",
            collectorName,
            context.getEventHubName(),
            context.getConsumerGroup(),
            context.getPartitionId()));

        LOGGER.severe(String.format("processError(%s) Event error %s", 
            collectorName, 
            errorContext.getThrowable().getMessage()));

        Throwable e = errorContext.getThrowable();
        
        if(e instanceof AmqpException){
            AmqpException ae = (AmqpException)e;
            LOGGER.severe(String.format("processError(%s): Error Ordinal: %s", 
                collectorName, 
                ae.getErrorCondition().getErrorCondition()));

        } else {
            LOGGER.severe(String.format("processError(%s): Error class: %s",collectorName, e.getClass()));
        }

        // Starts from the raw exception message. A message that begins with errorContext or
        // mentions a 401 is replaced by the connection-string hint.
        status = errorContext.getThrowable().getMessage();

        if (status.startsWith("errorContext") || status.contains("status-code: 401")){
            status = RB.getString("adap.azureadds.error_check_connection_string");
        }

        // Keeps only the text before the first comma, so "Retries exhausted: 3/3, last error"
        // becomes "Retries exhausted: 3/3" before the pattern checks below.
        int pos = status.indexOf(",");
        if (pos != -1){
            status = status.substring(0, pos);
        }
        // Only the first matching pattern applies; a message that matches none is shown as
        // truncated.
        if (status.contains("New receiver") && status.contains("higher epoch") && status.contains("created")){
        	status = RB.getString("adap.azure.error_receiver_conflict_detected");
		}else if (status.contains("is currently disabled")){
        	status = RB.getString("adap.azure.error_EventHub_is_currently_disabled");
		}else if(status.contains("Retries exhausted")){
			status = RB.getString("adap.azure.error_retries_exhausted");
		}else if(status.contains("Entity was updated")){
			status = RB.getString("adap.azure.error_entity_updated_by_another_service");
		}

        // Start, Stop and the Running update also overwrite prevStatus, so after any of them the
        // same error is pushed again.
        if (!status.equals(prevStatus)){
                AzureCollectorManager.updateCollectorStatusMessage(this.collectorId, status);
                prevStatus = status;
        }
    }

    @Override
    public boolean isRunning(){
        return eventProcessorClient.isRunning();
    }
 
    /**
     * Starts collection, rebuilding the client first if the proxy configuration has changed.
     */
    @Override
    public void Start() {

        LOGGER.info(String.format("Starting collection for eventhub %s:%s - collector: %s", 
                this.eventHubName, this.eventHubConsumerGroup, this.collectorName));
        
        // The status becomes Starting without notifying the manager, and prevStatus is set to
        // match it.
        status = EventCollectorStatus.Starting.name();
        
		prevStatus=status;
		boolean newProxyState = AzureAPI.isProxyConfigured();

        // Only the on/off state is compared, so a proxy host change while a proxy stays configured
        // does not rebuild the client. The old client is stopped first because the new one
        // replaces it.
        if (newProxyState != prevProxyState) {
            prevProxyState = newProxyState;
            if (eventProcessorClient.isRunning()) {
                eventProcessorClient.stop();
            }
            eventProcessorClient = getDefaultClientBuilder().buildEventProcessorClient();
        }

        // This guard keeps a repeated Start from restarting a client that is already running.
        if (!eventProcessorClient.isRunning()){
            eventProcessorClient.start();
        }
    }
 
    @Override
    public void Stop() {
        LOGGER.info(String.format("Stopping collection for eventhub %s:%s - collector: %s", 
                this.eventHubName, this.eventHubConsumerGroup, this.collectorName));

        // The status becomes Stopped without notifying the manager.
        status = EventCollectorStatus.Stopped.name();

		prevStatus=status;
        if (eventProcessorClient.isRunning()){
            eventProcessorClient.stop();
        }
    }

    @Override
    public Long getId(){
        return this.collectorId;
    }

    @Override
    public Long getCollectorType(){
        return AzureConstants.EVENTHUB_COLLECTOR;
    }

    public String getEventHubName() {
		return eventHubName;
	}

	public String getEventHubConnectionString() {
		return eventHubConnectionString;
	}

    public String getEventHubConsumerGroup() {
		return eventHubConsumerGroup;
	}

	/**
	 * Adds proxy options to the builder only when AzureAPI reports a proxy. The settings are read
	 * each time a builder is created.
	 */
	private void configureProxy(EventProcessorClientBuilder builder) {

        if (AzureAPI.isProxyConfigured()) {

            LOGGER.info("Configuring proxy for eventhub collector " + this.eventHubName);
            JSONObject proxy = ProxyHandler.getProxySettings();


            // optString yields an empty string for a missing user name, which selects the
            // unauthenticated branch. SERVER_NAME and PORT use getString and getInt, which throw
            // JSONException when absent.
            String username = proxy.optString ("USER_NAME");
            String password = proxy.optString("PASSWORD");
            String server = proxy.getString("SERVER_NAME");
            int port = proxy.getInt("PORT");

            // The address is left unresolved, so no DNS lookup happens while the options are
            // built.
            Proxy proxyAddress = new Proxy(Proxy.Type.HTTP,  InetSocketAddress.createUnresolved(server, port));
            ProxyOptions proxyOptions;
            if (username != null && ! username.isEmpty()) {
                proxyOptions = new ProxyOptions(ProxyAuthenticationType.BASIC, proxyAddress, username, password);
            } else {
                proxyOptions = new ProxyOptions(ProxyAuthenticationType.NONE, proxyAddress, null, null);
            }

            builder.proxyOptions(proxyOptions);
        }
    }
    /**
     * Called by the constructor and by Start, and each call creates a fresh AzureCheckpointStore.
     * The lambdas route the client's callbacks to this instance's processEvent and processError.
     */
    private EventProcessorClientBuilder getDefaultClientBuilder(){

        Consumer<EventContext> _processEvent = (x) -> { processEvent(x); };
        Consumer<ErrorContext> _processError = (x) -> { processError(x); };

        // Web-socket AMQP carries the traffic over HTTPS, which lets it pass through the HTTP
        // proxy that configureProxy sets.
        EventProcessorClientBuilder builder = new EventProcessorClientBuilder()
            .connectionString(this.eventHubConnectionString, this.eventHubName)
            .consumerGroup(this.eventHubConsumerGroup)
            .processEvent(_processEvent)
            .processError(_processError)
            .transportType(AmqpTransportType.AMQP_WEB_SOCKETS)
            .checkpointStore(new AzureCheckpointStore());

        configureProxy(builder);
        return builder;
    }
}
