// Stands in for the monitoring agent's DNS monitor (com.calvodex.eum.dns.datacollection.DNSDataCollector): looks the config's
// LookupAddress up with the resolver of the JDK's JNDI DNS provider at the config's server (else the system's).
package com.calvodex.eum.dns.datacollection;

import com.calvodex.eum.agent.dcframework.dcinterfaces.DataCollectorInterface;
import com.calvodex.eum.util.Probe;
import java.util.HashMap;
import java.util.Hashtable;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.InitialDirContext;

public class DNSDataCollector implements DataCollectorInterface {
    @Override
    public HashMap startDatacollection(Hashtable config) {
        HashMap m = new HashMap();
        String server = Probe.str(config, "HostName", "hostname", "DNSServer");
        String name = Probe.str(config, "LookupAddress", "lookupaddress", "SearchField");
        String type = Probe.str(config, "RecordType", "recordtype");
        type = type == null ? "A" : type;
        Hashtable<String, String> env = new Hashtable<>();
        env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
        env.put("java.naming.provider.url", server == null ? "dns:" : "dns://" + server);
        long t = System.currentTimeMillis();
        try {
            Attributes attrs = new InitialDirContext(env).getAttributes(name, new String[]{type});
            Attribute a = attrs.get(type);
            m.put("script_availability", 1);
            m.put("script_responsetime", System.currentTimeMillis() - t);
            m.put("SearchValue", a == null ? "" : a.get().toString());
        } catch (Exception e) {
            m.put("script_availability", 0);
            m.put("script_message", e.getMessage());
        }
        return m;
    }
}
