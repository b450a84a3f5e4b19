-- Rows that the start reads.
-- The EhCache defaults (EHCacheData.setDefaultValues; the values of its field defaults): tier 1 (heap only), sizes in MB.
INSERT INTO EhCacheParams (PARAM_NAME, PARAM_VALUE) VALUES ('defaultTierType', '1'), ('defaultDiskStoragePath', 'default'),
  ('defaultOffHeapStoragePath', 'default'), ('defaultHeapMemoryCacheSize', '10'), ('defaultOffHeapMemoryCacheSize', '0'),
  ('defaultDiskMemoryCacheSize', '10'), ('defaultHeapMemoryHeapType', 'memory'), ('defaultTimeToLive', '0'), ('defaultKeySize', '10'),
  ('defaultValueSize', '10'), ('defaultPriority', 'false') ON CONFLICT DO NOTHING;
-- The analytics caches' sizes (AnalyticsCache: heap sizes in entries, disk sizes in MB).
INSERT INTO AUDAnalyticsParams (PARAM_NAME_1, PARAM_NAME_2, PARAM_VALUE) VALUES ('countCache', 'DiskMemoryCacheSize', '100'),
  ('timeCache', 'HeapMemoryCacheSize', '10000'), ('timeCache', 'DiskMemoryCacheSize', '100'), ('countHeapCache', 'HeapMemoryCacheSize', '10000')
  ON CONFLICT DO NOTHING;
