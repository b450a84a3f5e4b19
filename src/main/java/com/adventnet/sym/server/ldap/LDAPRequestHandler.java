/*
 * Opens an LDAP connection for a request's domain on the calling thread, then searches each query
 * on a new thread and hands each result set to AsynADTreeSynchTask as one complete batch.
 * Connection errors reach the caller as an LDAPException. Errors during the searches are only
 * logged and reported through DomainSynchExecutor under the returned service id. One connection
 * and one parent-GUID cache serve all queries of a request, and the worker closes the connection
 * when it finishes or fails.
 */
package com.adventnet.sym.server.ldap;

import com.adventnet.sym.server.activedir.ADQueueList;
import com.adventnet.sym.server.ldap.task.AsynADTreeSynchTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;

/**
 * Runs AD requests against the domain's controller over LDAP (JNDI): the connection is made
 * before the request is accepted (a failure is an LDAPException with its code); the queries then
 * run in the background and each answer is stored by AsynADTreeSynchTask as one batch.
 */
public class LDAPRequestHandler {

    private static final Logger LOGGER = Logger.getLogger("SoMDomainSyncLogger");
    /**
     * Seeded with the start-up time in ms and incremented once per request, so ids are distinct
     * within one run of the process.
     */
    private static final AtomicLong SERVICE_IDS = new AtomicLong(System.currentTimeMillis());
    /**
     * These attributes are read for every object; objectGUID comes back as bytes (see connect) and
     * guid turns it into text.
     */
    private static final String[] ATTRIBUTES = {"name", "objectGUID", "distinguishedName", "canonicalName", "createTimeStamp", "dNSHostName",
        "operatingSystem", "sAMAccountName", "member", "memberOf"};

    /** Sends the request; returns the id of the service that answers it. */
    public Long sendLDAPRequest(LDAPRequestData request, Long customerId) throws LDAPException {
        if (request.queries.isEmpty()) {
            throw new LDAPException(LDAPErrorHandler.QUERY_FAILED, "Empty request", null);
        }
        // Only the first query's domain properties choose the controller and credentials, and
        // every query of the request runs on that one connection.
        Properties domainProps = request.queries.get(0).domainProps;
        // Connecting here, before the thread starts, lets an unreachable controller or a refused
        // sign-in be thrown to the caller rather than surface only in the background.
        DirContext context = connect(domainProps);
        Long serviceId = SERVICE_IDS.incrementAndGet();
        Thread worker = new Thread(() -> run(context, request, customerId, serviceId), "LDAPRequest:" + serviceId);
        worker.start();
        return serviceId;
    }

    private static DirContext connect(Properties domainProps) throws LDAPException {
        // Uses DC_NAME when it is set, else the AD domain name itself.
        String host = domainProps.getProperty("DC_NAME", domainProps.getProperty("AD_DOMAIN_NAME"));
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, "ldap://" + host + ":389");
        // Makes JNDI return objectGUID as byte[], which toMap relies on to convert it.
        env.put("java.naming.ldap.attributes.binary", "objectGUID");
        env.put("com.sun.jndi.ldap.connect.timeout", "10000");
        // Unless both values are present no credentials are set, and the bind is made without a
        // principal.
        if (domainProps.getProperty("USER_NAME") != null && domainProps.getProperty("PASSWORD") != null) {
            env.put(Context.SECURITY_AUTHENTICATION, "simple");
            env.put(Context.SECURITY_PRINCIPAL, domainProps.getProperty("USER_NAME"));
            env.put(Context.SECURITY_CREDENTIALS, domainProps.getProperty("PASSWORD"));
        }
        try {
            return new InitialLdapContext(env, null);
        } catch (AuthenticationException ex) {
            throw new LDAPException(LDAPErrorHandler.AUTHENTICATION_FAILED, "Sign-in to " + host + " refused", ex);
        } catch (NamingException ex) {
            throw new LDAPException(LDAPErrorHandler.DC_NOT_REACHABLE, "Domain controller " + host + " not reachable", ex);
        }
    }

    private void run(DirContext context, LDAPRequestData request, Long customerId, Long serviceId) {
        try {
            Map<String, String> parentGuids = new HashMap<>();
            for (int i = 0; i < request.queries.size(); i++) {
                LDAPQueryData query = request.queries.get(i);
                // A base containing '=' is taken as a DN; any other base is an objectGUID and is
                // wrapped in AD's <GUID=...> form, so 'OU=Sales,DC=corp' stays as it is while
                // 'ab12' becomes '<GUID=ab12>'.
                String base = query.base.contains("=") ? query.base : "<GUID=" + query.base + ">";
                String groupName = query.filter.filterParams.get("GroupName");
                String groupDN = null;
                // For a group-members filter the group's DN is found first; if no group has that
                // name the query is skipped and no batch is stored for it. Without GroupName the
                // search runs with no group condition.
                if (query.filter.filterType == LDAPFilter.GROUP_MEMBERS && groupName != null) {
                    groupDN = findGroupDN(context, base, groupName);
                    if (groupDN == null) {
                        continue;
                    }
                }
                SearchControls controls = new SearchControls();
                controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
                controls.setReturningAttributes(ATTRIBUTES);
                ADQueueList batch = new ADQueueList();
                NamingEnumeration<SearchResult> results = context.search(base, query.filter.toLDAPString(groupDN), controls);
                while (results.hasMore()) {
                    batch.add(toMap(context, results.next().getAttributes(), parentGuids));
                }
                batch.domainNetBIOSName = query.domainProps.getProperty("NAME");
                batch.containedResourceType = query.filter.resourceType;
                // Each query's whole result goes out as a single batch, so that batch is both
                // first and last and covers index 0 up to its size.
                batch.isFirstList = true;
                batch.isLastList = true;
                batch.startIndex = 0;
                batch.endIndex = batch.size();
                batch.totalSize = batch.size();
                batch.serviceId = serviceId;
                Properties taskProps = new Properties();
                taskProps.put("adQueueList", batch);
                taskProps.put("customerId", customerId);
                taskProps.put("lastSynchTime", System.currentTimeMillis());
                // True only for the request's final query.
                taskProps.put("isLastGroup", i == request.queries.size() - 1);
                // GroupName, whatever the filter type, makes the batch carry the group name and
                // membersResourceType.
                if (groupName != null) {
                    taskProps.put("groupName", groupName);
                    taskProps.put("membersResourceType", 13);
                }
                new AsynADTreeSynchTask().executeTask(taskProps);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "AD request " + serviceId + " failed", ex);
            new DomainSynchExecutor().updateServiceInfoFailure(serviceId);
        } finally {
            // The connection opened in sendLDAPRequest is closed here on every path; an error
            // while closing is only logged.
            try {
                context.close();
            } catch (NamingException ex) {
                LOGGER.log(Level.FINE, "Closing the LDAP connection failed", ex);
            }
        }
    }

    /**
     * Escapes the name for an LDAP filter, backslash first so the backslashes added later are not
     * escaped again: 'R&D (EU)' becomes 'R&D \28EU\29'. Returns the first matching group's DN, or
     * null when none matches.
     */
    private static String findGroupDN(DirContext context, String base, String groupName) throws NamingException {
        SearchControls controls = new SearchControls();
        controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controls.setReturningAttributes(new String[]{"distinguishedName"});
        String name = groupName.replace("\\", "\\5c").replace("(", "\\28").replace(")", "\\29").replace("*", "\\2a");
        NamingEnumeration<SearchResult> results = context.search(base, "(&(objectClass=group)(name=" + name + "))", controls);
        return results.hasMore() ? (String) results.next().getAttributes().get("distinguishedName").get() : null;
    }

    /** The object's attributes; member and memberOf as ";"-joined DNs; parentGUID the objectGUID of the DN's parent. */
    private static Map<Object, Object> toMap(DirContext context, Attributes attributes, Map<String, String> parentGuids) throws NamingException {
        Map<Object, Object> object = new HashMap<>();
        NamingEnumeration<? extends Attribute> all = attributes.getAll();
        while (all.hasMore()) {
            Attribute attribute = all.next();
            // Multi-valued attributes, and member and memberOf even with one value, are joined
            // with ';'; two groups give 'CN=A,DC=x;CN=B,DC=x'.
            if (attribute.size() > 1 || attribute.getID().startsWith("member")) {
                List<String> values = new ArrayList<>();
                for (int i = 0; i < attribute.size(); i++) {
                    values.add(String.valueOf(attribute.get(i)));
                }
                object.put(attribute.getID(), String.join(";", values));
            } else {
                Object value = attribute.get();
                // Only binary values are converted, which given connect means objectGUID.
                object.put(attribute.getID(), value instanceof byte[] ? guid((byte[]) value) : value);
            }
        }
        String dn = (String) object.get("distinguishedName");
        // The parent DN is the text after the first comma: 'CN=PC1,OU=Sales,DC=corp' gives
        // 'OU=Sales,DC=corp'. A DN with no comma gets no parentGUID.
        int comma = dn == null ? -1 : dn.indexOf(',');
        if (comma > 0) {
            String parentDN = dn.substring(comma + 1);
            String parentGuid = parentGuids.get(parentDN);
            // The cache is shared by all queries of the request, so each parent is read from the
            // controller once; '--' is stored when the parent has no objectGUID.
            if (parentGuid == null) {
                Attribute guid = context.getAttributes(parentDN, new String[]{"objectGUID"}).get("objectGUID");
                parentGuid = guid == null ? "--" : guid((byte[]) guid.get());
                parentGuids.put(parentDN, parentGuid);
            }
            object.put("parentGUID", parentGuid);
        }
        return object;
    }

    private static String guid(byte[] b) {
        // A value that is not 16 bytes becomes plain hex with its leading zero bytes dropped:
        // {0x00, 0x0a} gives 'a'.
        if (b.length != 16) {
            return new java.math.BigInteger(1, b).toString(16);
        }
        // The first three fields are byte-reversed, matching the usual GUID text form that stores
        // them little-endian: bytes 00 01 02 03 04 05 06 07 give a string that starts
        // '03020100-0504-0706-'.
        return String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x",
                b[3], b[2], b[1], b[0], b[5], b[4], b[7], b[6], b[8], b[9], b[10], b[11], b[12], b[13], b[14], b[15]);
    }
}
