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
-- The syslog listener is off until a syslog source is configured (ADAPService, IsilonHandler: SyslogStatus 1/0 and its
-- port); graphs in exported reports (ADSMPersUtil ExportReport); the batch in which the start reads the files left in
-- eventdata/processed (DumpFileToDB, DumpFileToDE); the monitors a managed server may hold (AMServicePackFixes17).
INSERT INTO SystemParams (PARAM_NAME, PARAM_VALUE) VALUES ('SyslogStatus', '0'), ('SyslogPort', '514'), ('ExportReport', 'Graph')
  ON CONFLICT DO NOTHING;
INSERT INTO EventConfigParams (PARAM_NAME, PARAM_VALUE) VALUES ('BATCH_SIZE_IN_PROCESSED_FOLDER_READ', '1000') ON CONFLICT DO NOTHING;
INSERT INTO AM_SERVERCONFIG (NAME, VALUE) VALUES ('am.max.monitorcount.mas', '750') ON CONFLICT DO NOTHING;
-- The product's own row among the suite's products, under the name that product.conf gives (CommonUtil.getProductId).
INSERT INTO ADSProducts (PRODUCT_NAME, TAG_NAME) VALUES ('Security', 'ADAP') ON CONFLICT DO NOTHING;
