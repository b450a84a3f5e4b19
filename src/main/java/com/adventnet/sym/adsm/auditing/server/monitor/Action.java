package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.sym.adsm.auditing.server.ProcessMonitor;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An audit action of a category (a row of AUDAction): its rule groups decide whether an event is
 * the action. With advanced correlation on, several events (one per group) make up the action and
 * are joined by {@link Correlation}, keyed by the values of the action's correlation variables
 * (AUDCorrelationRules); user-attribute changes of one object within the action's time interval
 * are merged into one event.
 */
public class Action {

    protected static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
    protected static final Logger logger = Logger.getLogger("EventLogger");

    /** Event-table key of the record number that correlated events are matched by. */
    protected static final String tempRecNoKey = "TempRecNo";

    /** Action id to its correlation handler type (AUDAction.HANDLER_TYPE), read by Correlation. */
    protected static final Map<Long, Integer> action_HandlerType = new ConcurrentHashMap<>();

    /** Action id to its file access type (AUDAction.ACCESS_TYPE), for object access rows. */
    private static final Map<Long, Integer> ACTION_ACCESS_TYPE = new ConcurrentHashMap<>();

    private static final long DEFAULT_CORRELATION_INTERVAL_SECS = 5;
    private static final Map<String, PendingEvent> PENDING_ATTRIBUTE_EVENTS = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService FLUSHER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "UserAttributeCorrelation");
        t.setDaemon(true);
        return t;
    });

    static {
        FLUSHER.scheduleWithFixedDelay(Action::flushAttributeEvents, 1, 1, TimeUnit.SECONDS);
    }

    private Long id;
    private Long categoryId;
    private String name;
    private boolean useAdvCorrelations;
    private long timeIntervalSecs = DEFAULT_CORRELATION_INTERVAL_SECS;
    private final List<Group> groupsList = new ArrayList<>();
    private final List<String> correlationVariableNames = new ArrayList<>();
    private Correlation correlation;

    public Action() {
    }

    Action(Long id, Long categoryId, String name, boolean useAdvCorrelations, Long timeIntervalSecs, Integer handlerType, Integer accessType) {
        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.useAdvCorrelations = useAdvCorrelations;
        if (timeIntervalSecs != null && timeIntervalSecs > 0) {
            this.timeIntervalSecs = timeIntervalSecs;
        }
        if (handlerType != null) {
            action_HandlerType.put(id, handlerType);
        }
        if (accessType != null) {
            ACTION_ACCESS_TYPE.put(id, accessType);
        }
    }

    void addGroup(Group group) {
        groupsList.add(group);
    }

    void addCorrelationVariable(String variableName) {
        correlationVariableNames.add(variableName);
    }

    public Long getId() {
        return id;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public boolean isUseAdvCorrelations() {
        return useAdvCorrelations;
    }

    public List<Group> getGroupsList() {
        return groupsList;
    }

    public static Integer getAccessType(Long actionId) {
        return actionId == null ? null : ACTION_ACCESS_TYPE.get(actionId);
    }

    /** The event is this action when any of its groups matches it. */
    public boolean evaluate(HashMap<String, Object> eventTable) {
        for (Group group : groupsList) {
            if (group.evaluate(eventTable)) {
                return true;
            }
        }
        return false;
    }

    /** One correlator per action, holding the events waiting for their partners. */
    public synchronized Correlation getCorrelation() {
        if (correlation == null) {
            correlation = new Correlation();
        }
        return correlation;
    }

    /** The event's values of the correlation variables, comma separated, as the correlation key. */
    public StringBuilder getCorrelationValues(HashMap<String, Object> eventTable) {
        StringBuilder values = new StringBuilder();
        for (String variableName : correlationVariableNames) {
            if (values.length() > 0) {
                values.append(",");
            }
            values.append(eventTable.get(variableName));
        }
        return values;
    }

    /**
     * Holds the attribute-change event; further changes of the same object (same correlation
     * values) within the time interval are merged into it, and the merged event is stored when the
     * interval has passed.
     */
    public void correlateUserAttributeEvent(HashMap<String, Object> eventTable, Monitor monitor) {
        String key = getCorrelationValues(eventTable).append(",").append(monitor.getId()).append(",").append(id).toString();
        PENDING_ATTRIBUTE_EVENTS.compute(key, (k, pending) -> {
            if (pending == null) {
                HashMap<String, Object> first = new HashMap<>(eventTable);
                first.put("CategoryId", monitor.getCategoryId());
                first.put("MonitorId", monitor.getId());
                first.put("monitorDomainName", monitor.getDomainName());
                return new PendingEvent(first, System.currentTimeMillis() + timeIntervalSecs * 1000L);
            }
            pending.merge(eventTable);
            return pending;
        });
    }

    private static void flushAttributeEvents() {
        long now = System.currentTimeMillis();
        for (Iterator<Map.Entry<String, PendingEvent>> it = PENDING_ATTRIBUTE_EVENTS.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, PendingEvent> entry = it.next();
            if (entry.getValue().dueAt <= now && PENDING_ATTRIBUTE_EVENTS.remove(entry.getKey(), entry.getValue())) {
                try {
                    ProcessMonitor.addEventRows(entry.getValue().eventTable);
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Unable to store the correlated attribute event " + entry.getKey(), e);
                }
            }
        }
    }

    private static final class PendingEvent {
        final HashMap<String, Object> eventTable;
        final long dueAt;

        PendingEvent(HashMap<String, Object> eventTable, long dueAt) {
            this.eventTable = eventTable;
            this.dueAt = dueAt;
        }

        /** Values that differ from the held event are appended to it, comma separated. */
        void merge(HashMap<String, Object> next) {
            for (Map.Entry<String, Object> e : next.entrySet()) {
                Object held = eventTable.get(e.getKey());
                Object value = e.getValue();
                if (held == null) {
                    eventTable.put(e.getKey(), value);
                } else if (value instanceof String && held instanceof String && !((String) held).contains((String) value)) {
                    eventTable.put(e.getKey(), held + ", " + value);
                }
            }
        }
    }
}
