// Stands in for the directory products' cluster link (com.calvodex.ads.fw.onpremise.loadbalancing.clustering.ClusterManager):
// when clustering is on, the node joins the JGroups cluster ADS_CLUSTER (default stack); the primary is the cluster's
// coordinator. A request is a serialised map sent to one node, answered with a serialised map; this node answers
// requests with RESPONSE_DATA -1 and ERROR, as it registers no request handlers.
package com.calvodex.ads.fw.onpremise.loadbalancing.clustering;

import com.calvodex.ads.fw.onpremise.loadbalancing.ClusterUtil;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.blocks.MessageDispatcher;
import org.jgroups.blocks.RequestOptions;

public class ClusterManager {

    private static final Logger LOGGER = Logger.getLogger(ClusterManager.class.getName());
    private static final ClusterManager INSTANCE = new ClusterManager();
    private static final long DEFAULT_TIMEOUT_MS = 60000L;

    private JChannel channel;
    private MessageDispatcher dispatcher;

    public static ClusterManager getInstance() {
        return INSTANCE;
    }

    private synchronized JChannel channel() {
        if (channel == null && ClusterUtil.isClusteringEnabled()) {
            try {
                JChannel joined = new JChannel();
                dispatcher = new MessageDispatcher(joined, null, null, request -> {
                    Map<String, Object> answer = new HashMap<>();
                    answer.put("RESPONSE_DATA", -1);
                    answer.put("ERROR", "No handler for the request on this node");
                    return serialize(answer);
                });
                joined.connect("ADS_CLUSTER");
                channel = joined;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Cluster not joined", e);
            }
        }
        return channel;
    }

    /** The number of nodes this node sees (0 when not in a cluster). */
    public int getMemberCount() {
        JChannel c = channel();
        return c == null || c.getView() == null ? 0 : c.getView().getMembers().size();
    }

    public Address getPrimaryNodeAddress() {
        JChannel c = channel();
        return c == null || c.getView() == null ? null : c.getView().getCoord();
    }

    /** Sends the request to the node and gives back its answer; timeout 0 means one minute. */
    public Message sendMessage(Map<String, Object> data, Address destination, long timeoutMs) throws Exception {
        if (channel() == null) {
            throw new IllegalStateException("This node is not in a cluster");
        }
        Object answer = dispatcher.sendMessage(new Message(destination, serialize(data)),
                RequestOptions.SYNC().setTimeout(timeoutMs <= 0 ? DEFAULT_TIMEOUT_MS : timeoutMs));
        return new Message(channel.getAddress(), (byte[]) answer);
    }

    private static byte[] serialize(Object value) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        }
        return bytes.toByteArray();
    }
}
