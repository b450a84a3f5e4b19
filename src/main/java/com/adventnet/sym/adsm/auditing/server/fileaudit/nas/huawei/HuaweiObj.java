/*
 * Mutable holder for one Huawei NAS connection and its collection state: credentials, session
 * cookie and token, version, vStore identity, paging range values, last error and most recent
 * event time. Accessors do no validation or copying: setters store the given reference and getters
 * return it, so lists, maps and the JSONObject are shared with callers. vstoreMap and eventList
 * are static, so they are shared by every instance.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HuaweiObj {
    private String serverName;
    private String userName;
    private String password;
    private String logSharePath;
    private String cookie;
    private String iBaseToken;
    private String version;
    private String domainName;
    /**
     * Starts at 0 until set; being a boxed Long, the setter also accepts null.
     */
    private Long recentEventTime=0l;
    /**
     * Defaults to the string "1" until setScope replaces it.
     */
    private String scope="1";
    private String auditLogDateRange;
    private String auditLogDateRangeEnd;
    private String deviceId;
    private String auditFileSystem;
    private Integer auditFileSystemID;
    private JSONObject sharePath;
    private String vStoreName;
    /**
     * Static and null until setVstoreMap is called; one map serves all instances.
     */
    public static Map<String, HashMap<String, String>> vstoreMap;
    /**
     * Starts as an empty list, whereas vstoreList below starts null and has package access, so
     * readers of vstoreList must handle null.
     */
    private ArrayList<HashMap<String, String>> hyperMetroMap = new ArrayList<>();
    ArrayList<HashMap<String, String>> vstoreList = null;
    private String vstoreId;
    /**
     * Static array shared by every instance; getEventList hands out the array itself, so changing
     * an element or calling setEventList affects all users.
     */
    static Long[] eventList = {4l,8l,11l,12l,20l,28l,29l,80l,59l};
    private String lastError = null;
    /**
     * iRange defaults to "0" and jRange to "25"; both are kept as strings.
     */
    private String iRange = "0";
    private String jRange = "25";
    /**
     * Defaults to 1 until setTotalVStoreCount changes it.
     */
    private int totalVStoreCount = 1;
    


    /**
     * Sets eleven fields; the parameter order puts vStoreName second and domainName before
     * logSharePath, and the last argument lands in vstoreId. Every other field keeps its declared
     * default, so auditFileSystem, auditFileSystemID, sharePath, vstoreList and lastError stay
     * null.
     */
    public HuaweiObj(String serverName, String vStoreName, String userName, String password, String domainName, String logSharePath, String cookie, String iBaseToken, String version, String deviceId, String vStoreId) {
                this.serverName = serverName;
                this.vStoreName = vStoreName;
        this.userName = userName;
        this.password = password;
        this.domainName = domainName;
        this.logSharePath = logSharePath;
        this.cookie = cookie;
        this.iBaseToken = iBaseToken;
        this.version = version;
        this.deviceId = deviceId;
        this.vstoreId = vStoreId;
    }

    /**
     * Leaves every field at its declared default: strings without an initialiser are null,
     * recentEventTime is 0 and scope is "1".
     */
    public HuaweiObj(){

    }

    public ArrayList<HashMap<String, String>> getHyperMetroMap()
    {
        return hyperMetroMap;
    }

    public void setHyperMetroMap(ArrayList<HashMap<String, String>> hyperMetroMap)
    {
        this.hyperMetroMap = hyperMetroMap;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLogSharePath() {
        return logSharePath;
    }

    public void setLogSharePath(String logSharePath) {
        this.logSharePath = logSharePath;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getiBaseToken() {
        return iBaseToken;
    }

    public void setiBaseToken(String iBaseToken) {
        this.iBaseToken = iBaseToken;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public Long getRecentEventTime() {
        return recentEventTime;
    }

    public void setRecentEventTime(Long recentEventTime) {
        this.recentEventTime = recentEventTime;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getAuditLogDateRange() {
        return auditLogDateRange;
    }

    public void setAuditLogDateRange(String auditLogDateRange) {
        this.auditLogDateRange = auditLogDateRange;
    }

    public String getAuditLogDateRangeEnd() {
        return auditLogDateRangeEnd;
    }

    public void setAuditLogDateRangeEnd(String auditLogDateRangeEnd) {
        this.auditLogDateRangeEnd = auditLogDateRangeEnd;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAuditFileSystem() {
        return auditFileSystem;
    }

    public void setAuditFileSystem(String auditFileSystem) {
        this.auditFileSystem = auditFileSystem;
    }

    public Integer getAuditFileSystemID() {
        return auditFileSystemID;
    }

    public void setAuditFileSystemID(Integer auditFileSystemID) {
        this.auditFileSystemID = auditFileSystemID;
    }

    public JSONObject getSharePath() {
        return sharePath;
    }

    public void setSharePath(JSONObject sharePath) {
        this.sharePath = sharePath;
    }

    public String getvStoreName() {
        return vStoreName;
    }

    public void setvStoreName(String vStoreName) {
        this.vStoreName = vStoreName;
    }

    public static Map<String, HashMap<String, String>> getVstoreMap() {
        return vstoreMap;
    }

    /**
     * Replaces the static map for every instance, not just this one.
     */
    public static void setVstoreMap(Map<String, HashMap<String, String>> vstoreMap) {
        HuaweiObj.vstoreMap = vstoreMap;
    }

    public ArrayList<HashMap<String, String>> getVstoreList() {
        return vstoreList;
    }

    public void setVstoreList(ArrayList<HashMap<String, String>> vstoreList) {
        this.vstoreList = vstoreList;
    }

    public String getVstoreId() {
        return vstoreId;
    }

    public void setVstoreId(String vstoreId) {
        this.vstoreId = vstoreId;
    }

    public static Long[] getEventList() {
        return eventList;
    }

    public static void setEventList(Long[] eventList) {
        HuaweiObj.eventList = eventList;
    }

    public String getLastError() {
        return lastError;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public String getiRange() {
        return iRange;
    }

    public void setiRange(String iRange) {
        this.iRange = iRange;
    }

    public String getjRange() {
        return jRange;
    }

    public void setjRange(String jRange) {
        this.jRange = jRange;
    }

    /**
     * Always returns 25, independent of jRange, so changing jRange does not change this value.
     */
    public int getPerRequestCount(){
        return 25;
    }

    public int getTotalVStoreCount() {
        return totalVStoreCount;
    }

    public void setTotalVStoreCount(int totalVStoreCount) {
        this.totalVStoreCount = totalVStoreCount;
    }
}
