/*
 * Sizes EhCache tiers by changing an EHCacheData in place. normalizeData turns a percent heap size
 * into megabytes and forces count-based sizing onto a single tier. It then splits a requested
 * memory total across heap, off-heap and disk using the configured ratios. For caches not marked
 * high priority, it calls allocateResourceBasedOnFreeSpace when free JVM heap is a low share of
 * the total; that method caps the heap tier at a tenth of free heap and moves sizes to the other
 * tiers. getEhCacheParams separately reads one named value from the EhCacheParams table.
 */
package com.adventnet.sym.adsm.common.server.cache.ehcache;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class EHCacheUtil {
    private static Logger logger = Logger.getLogger(EHCacheUtil.class.getName());

    /**
     * Integer division truncates, so 1572864 bytes gives 1 MB and anything under 1048576 bytes
     * gives 0; a null argument throws NullPointerException on unboxing.
     */
    public static Long convertBytesToMegaBytes(Long dataInBytes) {
        return dataInBytes / (1024 * 1024);
    }

    /**
     * Looks up the row whose PARAM_NAME matches paramKey and returns its PARAM_VALUE; returns null
     * both when no row matches and when the lookup throws, so callers cannot tell the two apart.
     */
    public static String getEhCacheParams(String paramKey) {
        try {
            Column col = Column.getColumn("EhCacheParams", "PARAM_NAME");
            Criteria criteria = new Criteria(col, paramKey, 0);
            DataObject sharefolderDO = CommonUtil.getPersistence().get("EhCacheParams", criteria);

            if (sharefolderDO.isEmpty()) {
                return null;
            } else {
                // When several rows match, only the first row's value is used.
                Row sfrow = sharefolderDO.getFirstRow("EhCacheParams");
                String paramValue = (String) sfrow.get("PARAM_VALUE");

                return paramValue;
            }
        }

        catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while retrieving EhCache Parameter:" + paramKey + " from DB.", ex);
        }
        return null;
    }

    /**
     * Normalizes the specified cache config: converts percent based sizes to memory, splits the requested memory
     * across the configured tiers and restricts non high priority caches when the free heap is low.
     * This assumes input size to be in MegaBytes.
     */
    public static void normalizeData(EHCacheData ehCacheData) {
        // The percent value is a share of total heap, so 25 with a total heap of 1024 MB becomes
        // 256 MB. The type is switched to memory so the split below also applies to it.
        if (ehCacheData.getHeapMemoryHeapType().equalsIgnoreCase("percent")) {
            Long newMemory = (long) (ehCacheData.getTotalHeapSize() * (ehCacheData.getHeapMemoryCacheSize() * 0.01));
            ehCacheData.setHeapMemoryCacheSize(newMemory);
            ehCacheData.setHeapMemoryHeapType("memory");
        }
        // Count-sized caches are forced to tier 1 here, so the memory-splitting branch below never
        // sees a count cache with tier type 2, 3 or 4.
        if (ehCacheData.getHeapMemoryHeapType().equalsIgnoreCase("count") && (ehCacheData.getTierType() == 2 || ehCacheData.getTierType() == 3 || ehCacheData.getTierType() == 4)) {
            logger.log(Level.WARNING, "Warning, trying to create a multitiered cache based on count is not advised. Count cache is used for small size single tier caches");
            ehCacheData.setTierType(1);
        }

        if (ehCacheData.getHeapMemoryHeapType().equalsIgnoreCase("memory")) {
            if (ehCacheData.getTierType() == 2 || ehCacheData.getTierType() == 3)  {

                Long totalRequestedMemory = ehCacheData.getHeapMemoryCacheSize();
                // -1 marks a tier size that was not given; an explicit off-heap or disk size
                // leaves the heap size untouched. With ratio 0.75 and 400 MB requested, tier 2
                // gets 300 MB heap and 100 MB off-heap.
                if ((ehCacheData.getTierType() == 2) && (ehCacheData.getOffHeapMemoryCacheSize() == -1)) {
                    ehCacheData.setOffHeapMemoryCacheSize((long) (totalRequestedMemory * (1 - ehCacheData.getTier2HeapRatio())));
                    ehCacheData.setHeapMemoryCacheSize((long) (totalRequestedMemory * ehCacheData.getTier2HeapRatio()));
                } else if ((ehCacheData.getTierType() == 3) && (ehCacheData.getDiskMemoryCacheSize() == -1)) {
                    // Tier 3 places its second share on disk but reuses the tier-2 heap ratio for
                    // the split.
                    ehCacheData.setDiskMemoryCacheSize((long) (totalRequestedMemory * (1 - ehCacheData.getTier2HeapRatio())));
                    ehCacheData.setHeapMemoryCacheSize((long) (totalRequestedMemory * ehCacheData.getTier2HeapRatio()));
               }
            } else if (ehCacheData.getTierType() == 4) {
                Long totalRequestedMemory = ehCacheData.getHeapMemoryCacheSize();
                // The split happens only when both off-heap and disk are unset. Disk receives
                // whatever the two ratios leave, so ratios 0.5 and 0.3 on 1000 MB give 500 heap,
                // 300 off-heap and 200 disk, with each value truncated by the cast.
                if ((ehCacheData.getDiskMemoryCacheSize() == -1) && (ehCacheData.getOffHeapMemoryCacheSize() == -1)) {
                    ehCacheData.setHeapMemoryCacheSize((long) (totalRequestedMemory * ehCacheData.getTier3HeapRatio()));
                    ehCacheData.setOffHeapMemoryCacheSize((long) (totalRequestedMemory * ehCacheData.getTier3OffHeapRatio()));
                    ehCacheData.setDiskMemoryCacheSize((long) (totalRequestedMemory * (1.0 - (ehCacheData.getTier3HeapRatio() + ehCacheData.getTier3OffHeapRatio()))));
                }
            }
        }
        // Heuristic: non high priority caches get restricted memory when the free heap percentage is low.
        Long currentHeapFreeSize = convertBytesToMegaBytes(Runtime.getRuntime().freeMemory());
        // Free heap is compared as a whole-number percentage of total heap: 200 MB free of 1000 MB
        // is 20, which triggers the restriction when the check-in percent is above 20. Both sizes
        // are in megabytes.
        if ((!ehCacheData.getIsHighPriority()) && (((currentHeapFreeSize * 100) / ehCacheData.getTotalHeapSize()) < ehCacheData.getDefaultMemoryCheckinPercent())) {
            logger.log(Level.INFO, "Java Heap Memory Low, providing restricted memory for Cache: " + ehCacheData.getCacheName());
            allocateResourceBasedOnFreeSpace(ehCacheData, currentHeapFreeSize);
            logger.log(Level.FINE, "Java Heap Memory Low, New Cache Config for the cache: " + ehCacheData.getCacheName() + " inMemoryCacheSize: " + ehCacheData.getHeapMemoryCacheSize() + " diskMemoryCacheSize: " + ehCacheData.getDiskMemoryCacheSize() + " tierType: " + ehCacheData.getTierType());
        }
    }

    /**
     * The result depends on tier type, and tier types other than 1 to 4 are left unchanged.
     * currentHeapFreeSize is in megabytes.
     */
    public static void allocateResourceBasedOnFreeSpace(EHCacheData ehCacheData, Long currentHeapFreeSize) {
        // The heap tier is capped at a tenth of the free heap; the requested size that doesn't fit moves to the other tiers.
        Long reducedHeapMemoryCacheSize = 0L;
        Long missingSize = 0L;
        if (ehCacheData.getTierType() == 1) {
            if (ehCacheData.getHeapMemoryHeapType().equalsIgnoreCase("count")) {

                // Estimates the count cache's size in megabytes from entry count and key and value
                // sizes; because the per-entry byte product is converted on its own, entries under
                // a megabyte contribute 0.
                Long countToMBConvertedSize = ehCacheData.getHeapMemoryCacheSize() * convertBytesToMegaBytes(2L * ehCacheData.getKeySize() * ehCacheData.getValueSize());
                // When the estimate fits under a tenth of free heap, the count sizing is kept.
                // Otherwise the cache becomes memory-sized at a tenth of free heap, with the
                // estimate as the overflow.
                if (countToMBConvertedSize < (currentHeapFreeSize / 10)) {
                    reducedHeapMemoryCacheSize = ehCacheData.getHeapMemoryCacheSize();
                    missingSize = 0L;
                    ehCacheData.setHeapMemoryHeapType("count");
                } else {
                    reducedHeapMemoryCacheSize = (currentHeapFreeSize / 10);
                    missingSize = countToMBConvertedSize;
                    ehCacheData.setHeapMemoryHeapType("memory");
                }
            } else if (ehCacheData.getHeapMemoryHeapType().equalsIgnoreCase("memory") && ehCacheData.getHeapMemoryCacheSize() > (currentHeapFreeSize / 10)) {
                reducedHeapMemoryCacheSize = (currentHeapFreeSize / 10);
                missingSize = ehCacheData.getHeapMemoryCacheSize();
            }

            ehCacheData.setHeapMemoryCacheSize(reducedHeapMemoryCacheSize);

            // Any overflow turns a single-tier cache into heap plus disk (tier 3), with the
            // overflow as the disk size.
            if (missingSize > 0) {
                ehCacheData.setTierType(3);
                ehCacheData.setDiskMemoryCacheSize(missingSize);
            }
        } else if (ehCacheData.getTierType() == 2) {
            // For tiers 2, 3 and 4, the heap is set to a tenth of free heap whatever was
            // requested, and the full previous heap size is added to the other tiers.
            reducedHeapMemoryCacheSize = (currentHeapFreeSize / 10);
            missingSize = ehCacheData.getHeapMemoryCacheSize();
            ehCacheData.setHeapMemoryCacheSize(reducedHeapMemoryCacheSize);

            if (ehCacheData.getOffHeapMemoryCacheSize() == -1) {
                ehCacheData.setOffHeapMemoryCacheSize(missingSize);
            } else {
                Long currentRequestedOffHeapMemory = ehCacheData.getOffHeapMemoryCacheSize();
	            ehCacheData.setOffHeapMemoryCacheSize(currentRequestedOffHeapMemory + missingSize);
            }
        } else if (ehCacheData.getTierType() == 3) {
            reducedHeapMemoryCacheSize = (currentHeapFreeSize / 10);
            missingSize = ehCacheData.getHeapMemoryCacheSize();
            ehCacheData.setHeapMemoryCacheSize(reducedHeapMemoryCacheSize);

            if (ehCacheData.getDiskMemoryCacheSize() == -1) {
                ehCacheData.setDiskMemoryCacheSize(missingSize);
            } else {
                Long currentRequestedDiskMemory = ehCacheData.getDiskMemoryCacheSize();
                ehCacheData.setDiskMemoryCacheSize(currentRequestedDiskMemory + missingSize);
            }
        } else if (ehCacheData.getTierType() == 4) {
            reducedHeapMemoryCacheSize = (currentHeapFreeSize / 10);
            missingSize = ehCacheData.getHeapMemoryCacheSize();
            ehCacheData.setHeapMemoryCacheSize(reducedHeapMemoryCacheSize);

            // When neither lower tier was set, the overflow is divided by the off-heap ratio and
            // disk takes the rest, so 100 MB at ratio 0.3 gives 30 off-heap and 70 disk.
            Long newOffHeapCacheSize = (long) (missingSize * ehCacheData.getTier3OffHeapRatio());
            Long newDiskCacheSize = missingSize - newOffHeapCacheSize;
            if ((ehCacheData.getDiskMemoryCacheSize() == -1) && (ehCacheData.getOffHeapMemoryCacheSize() == -1)) {
                ehCacheData.setDiskMemoryCacheSize(newDiskCacheSize);
                ehCacheData.setOffHeapMemoryCacheSize(newOffHeapCacheSize);
            } else {
                Long currentRequestedDiskMemory = ehCacheData.getDiskMemoryCacheSize();
                Long currentRequestedOffHeapMemory = ehCacheData.getOffHeapMemoryCacheSize();
                ehCacheData.setDiskMemoryCacheSize(currentRequestedDiskMemory + missingSize);
                ehCacheData.setOffHeapMemoryCacheSize(currentRequestedOffHeapMemory + missingSize);
            }
        }
    }
}
