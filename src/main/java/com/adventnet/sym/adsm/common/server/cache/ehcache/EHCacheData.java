/*
 * Holds the settings for one Ehcache cache: its name, key and value types, tier layout, storage
 * paths, per-tier sizes, heap sizing unit, time-to-live and priority. The constructor replaces
 * most field initializers with values read by key through EHCacheUtil.getEhCacheParams. cacheName,
 * keyClass and valueClass are not among them, so callers set those through the setters.
 * EHCacheManager reads the tier type, sizes, heap type, time-to-live, disk path, name and classes
 * to build the cache. The static heap size and ratios are shared by all instances and exposed
 * through instance getters.
 */
package com.adventnet.sym.adsm.common.server.cache.ehcache;

import java.io.File;

public class EHCacheData {

    //Cache metadata
    public String cacheName = "defaultCache";
    /**
     * No default is given, so keyClass and valueClass stay null until set; EHCacheManager passes
     * both to the cache configuration builder as the cache's key and value types.
     */
    public Class keyClass;
    public Class valueClass;

    //Details about storage tiers
    public Integer tierType = 1;
    /**
     * Rooted at the server.dir system property; setDefaultValues rebuilds it with the configured
     * subdirectory name in place of "default".
     */
    public String diskStoragePath = System.getProperty("server.dir") + File.separator + "ehcache" + File.separator + "default";
    public String offHeapStoragePath = "default";

    /**
     * EHCacheManager always sizes the disk pool in MB, while the unit of the heap pool depends on
     * heapMemoryHeapType.
     */
    public Long heapMemoryCacheSize = 10L; //number of entries/MB taken inside the heap
    public Long offHeapMemoryCacheSize = 0L; //number of entries/MB taken inside the offheap
    public Long diskMemoryCacheSize = 10L; //number of entries/MB taken inside the disk
    /**
     * Compared ignoring case: "memory" sizes the heap pool in MB, and any other value sizes it in
     * entries, so heapMemoryCacheSize 10 means 10 MB or 10 entries.
     */
    public String heapMemoryHeapType = "memory"; //memory/entry

    /**
     * Only a value above 0 adds a time-to-live expiry of that many seconds; 0 or a negative value
     * builds the cache with no expiry policy.
     */
    public Long timeToLive = 0L; //seconds(0 means it will never expire)

    public Long keySize = 10L;

    public Long valueSize = 10L;

    public Boolean isHighPriority = false;

    /**
     * Computed once, when the class is loaded, from the JVM's maximum heap in bytes passed through
     * EHCacheUtil.convertBytesToMegaBytes.
     */
    public static Long totalHeapSize = EHCacheUtil.convertBytesToMegaBytes(Runtime.getRuntime().maxMemory());
    public static double tier2HeapRatio = 0.3; //30%
    public static double tier3HeapRatio = 0.15; //15%
    public static double tier3OffHeapRatio = 0.25; //25%

    public static Long defaultMemoryCheckinPercent = 10L;


    public String getCacheName() {
        return cacheName;
    }
    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }
    public Class getKeyClass() {
        return keyClass;
    }
    public void setKeyClass(Class keyClass) {
        this.keyClass = keyClass;
    }
    public Class getValueClass() {
        return valueClass;
    }
    public void setValueClass(Class valueClass) {
        this.valueClass = valueClass;
    }
    public Integer getTierType() {
        return tierType;
    }
    public void setTierType(Integer tierType) {
        this.tierType = tierType;
    }
    public String getDiskStoragePath() {
        return diskStoragePath;
    }
    public void setDiskStoragePath(String diskStoragePath) {
        this.diskStoragePath = diskStoragePath;
    }

    public String getOffHeapStoragePath() {
        return offHeapStoragePath;
    }
    public void setOffHeapStoragePath(String offHeapStoragePath) {
        this.offHeapStoragePath = offHeapStoragePath;
    }

    public Long getHeapMemoryCacheSize() {
        return heapMemoryCacheSize;
    }
    public void setHeapMemoryCacheSize(Long heapMemoryCacheSize) {
        this.heapMemoryCacheSize = heapMemoryCacheSize;
    }
    public Long getOffHeapMemoryCacheSize() {
        return offHeapMemoryCacheSize;
    }
    public void setOffHeapMemoryCacheSize(Long offHeapMemoryCacheSize) {
        this.offHeapMemoryCacheSize = offHeapMemoryCacheSize;
    }
    public Long getDiskMemoryCacheSize() {
        return diskMemoryCacheSize;
    }
    public void setDiskMemoryCacheSize(Long diskMemoryCacheSize) {
        this.diskMemoryCacheSize = diskMemoryCacheSize;
    }
    public String getHeapMemoryHeapType() {
        return heapMemoryHeapType;
    }
    public void setHeapMemoryHeapType(String heapMemoryHeapType) {
        this.heapMemoryHeapType = heapMemoryHeapType;
    }
    public Long getTimeToLive() {
        return timeToLive;
    }
    public void setTimeToLive(Long timeToLive) {
        this.timeToLive = timeToLive;
    }
    public Long getKeySize() {
        return keySize;
    }
    public void setKeySize(Long keySize) {
        this.keySize = keySize;
    }
    public Long getValueSize() {
        return valueSize;
    }
    public void setValueSize(Long valueSize) {
        this.valueSize = valueSize;
    }
    public Boolean getIsHighPriority() {
        return isHighPriority;
    }
    public void setIsHighPriority(Boolean isHighPriority) {
        this.isHighPriority = isHighPriority;
    }
    /**
     * Instance getters for static values, so every instance returns the same numbers.
     */
    public Long getTotalHeapSize() {
        return totalHeapSize;
    }
    public double getTier2HeapRatio() {
        return tier2HeapRatio;
    }
    public double getTier3HeapRatio() {
        return tier3HeapRatio;
    }
    public double getTier3OffHeapRatio() {
        return tier3OffHeapRatio;
    }
    public Long getDefaultMemoryCheckinPercent() {
        return defaultMemoryCheckinPercent;
    }

    /**
     * Runs setDefaultValues so a new instance carries the configured values rather than the field
     * initializers.
     */
    public EHCacheData() {
        setDefaultValues();
    }

    /**
     * Each value is looked up by key and parsed. Integer.parseInt and Long.parseLong throw
     * NumberFormatException for a null or non-numeric string, which propagates out of the
     * constructor. Boolean.parseBoolean yields false for anything but "true" in any case, null
     * included.
     */
    public void setDefaultValues(){
        tierType = Integer.parseInt(EHCacheUtil.getEhCacheParams("defaultTierType"));
        diskStoragePath = System.getProperty("server.dir") + File.separator + "ehcache" + File.separator + EHCacheUtil.getEhCacheParams("defaultDiskStoragePath");
        offHeapStoragePath = EHCacheUtil.getEhCacheParams("defaultOffHeapStoragePath");

        heapMemoryCacheSize = Long.parseLong(EHCacheUtil.getEhCacheParams("defaultHeapMemoryCacheSize"));
        offHeapMemoryCacheSize = Long.parseLong(EHCacheUtil.getEhCacheParams("defaultOffHeapMemoryCacheSize"));
        diskMemoryCacheSize = Long.parseLong(EHCacheUtil.getEhCacheParams("defaultDiskMemoryCacheSize"));
        heapMemoryHeapType = EHCacheUtil.getEhCacheParams("defaultHeapMemoryHeapType");

        timeToLive = Long.parseLong(EHCacheUtil.getEhCacheParams("defaultTimeToLive"));

        keySize = Long.parseLong(EHCacheUtil.getEhCacheParams("defaultKeySize"));
        valueSize = Long.parseLong(EHCacheUtil.getEhCacheParams("defaultValueSize"));
        isHighPriority = Boolean.parseBoolean(EHCacheUtil.getEhCacheParams("defaultPriority"));
    }

}
