-- The cloud analyser's services, resource types and shipped policies (runs after asa_seed.sql, whose mappers it
-- completes). A stored resource takes its type from its mapper (DBMapper: AsaDataMapper.RESOURCE_TYPE_ID); the alerts
-- (ASAAlertData) and the inventory join AsaResourceType and AsaCloudService. A policy's JSON_QUERY is the request that
-- PolicyEngineRequest.build reads: per query a condition over the properties of its table (AsaPropertyColumnMapping under
-- the table's AsaApiListing name), which policyengine_v2's Parser and SqlVisitor turn into SQL. Policy ids are fixed: the
-- default alert profiles (server/conf/adap/asa/<cloud>/asa-alerts.xml) name them.
CREATE TABLE IF NOT EXISTS AsaCloudService (SERVICE_ID BIGINT PRIMARY KEY, SERVICE_NAME VARCHAR(250) NOT NULL, CLOUD_PROVIDER_ID BIGINT);
INSERT INTO AsaCloudService VALUES (1, 'S3', 1), (2, 'EC2', 1), (101, 'Storage', 2), (201, 'Cloud Storage', 3) ON CONFLICT DO NOTHING;
INSERT INTO AsaResourceType VALUES (1, 'S3 Bucket', 1), (2, 'EBS Volume', 2), (101, 'Storage Account', 101), (201, 'Storage Bucket', 201)
    ON CONFLICT DO NOTHING;

-- The mappers of these types: the S3 buckets' (the columns BucketsProcessor writes; PublicAccessProcessor sets the
-- public access block ones) and the GCP buckets' (BucketProcessor), which asa_seed.sql lacks, then the columns the
-- policies read from the records (EC2 DescribeVolumes, Azure storage accounts, GCP storage buckets).
INSERT INTO AsaDataMapper (MAPPER_NAME, CLOUD_PROVIDER_ID, TABLE_NAME, UNIQUE_COLUMN, UNIQUE_PROPERTY, DATA_TYPE, IS_VIRTUAL_RESOURCE) VALUES
    ('AwsS3BucketsMapper', 1, 'AwsS3Buckets', 'GEN_ID', '$.awsGenId', 'JSON', FALSE),
    ('gcpBucketInfo', 3, 'GCPBucketInfo', 'RESOURCE_ID', '$.id', 'JSON', FALSE) ON CONFLICT (MAPPER_NAME) DO NOTHING;
INSERT INTO AsaLocalMapping (MAPPER_ID, COLUMN_NAME, PROPERTY_PATH, PROPERTY_TYPE) SELECT d.MAPPER_ID, v.c, v.p, 'STRING' FROM (VALUES
    ('AwsS3BucketsMapper', 'GEN_ID', '$.awsGenId'), ('AwsS3BucketsMapper', 'RESOURCE_ID', '$.resourceId'),
    ('AwsS3BucketsMapper', 'RESOURCE_NAME', '$.resourceName'), ('AwsS3BucketsMapper', 'OWNER_ID', '$.ownerId'),
    ('AwsS3BucketsMapper', 'OWNER_NAME', '$.DisplayName'), ('AwsS3BucketsMapper', 'CREATION_DATE', '$.CreationDate'),
    ('AwsS3BucketsMapper', 'JSON_DATA', '$'),
    ('AwsEBSVolumeMapper', 'RESOURCE_ID', '$.resourceId'), ('AwsEBSVolumeMapper', 'ENCRYPTION_ENABLED', '$.encrypted'),
    ('AzureStorageAccountMapper', 'HTTPS_TRAFFIC_ONLY', '$.properties.supportsHttpsTrafficOnly'),
    ('AzureStorageAccountMapper', 'BLOB_PUBLIC_ACCESS', '$.properties.allowBlobPublicAccess'),
    ('gcpBucketInfo', 'RESOURCE_ID', '$.id'), ('gcpBucketInfo', 'RESOURCE_NAME', '$.name'), ('gcpBucketInfo', 'REGION', '$.location'),
    ('gcpBucketInfo', 'IS_UNIFORMBUCKETLEVELACCESS', '$.iamConfiguration.uniformBucketLevelAccess.enabled'),
    ('gcpBucketInfo', 'IS_VERSIONING', '$.versioning.enabled')) AS v (m, c, p) JOIN AsaDataMapper d ON d.MAPPER_NAME = v.m
    WHERE NOT EXISTS (SELECT 1 FROM AsaLocalMapping l WHERE l.MAPPER_ID = d.MAPPER_ID AND l.COLUMN_NAME = v.c);
UPDATE AsaDataMapper d SET RESOURCE_TYPE_ID = v.t FROM (VALUES ('AwsS3BucketsMapper', 1), ('AwsEBSVolumeMapper', 2),
    ('AzureStorageAccountMapper', 101), ('gcpBucketInfo', 201)) AS v (m, t) WHERE d.MAPPER_NAME = v.m AND d.RESOURCE_TYPE_ID IS NULL;

-- The tables' API names and the properties the policies use.
INSERT INTO AsaApiListing (API_NAME, TABLE_NAME, CLOUD_PROVIDER_ID) SELECT v.n, v.t, 1 FROM (VALUES ('aws-s3-buckets', 'AwsS3Buckets'),
    ('aws-ebs-volumes', 'AwsEBSVolume')) AS v (n, t) WHERE NOT EXISTS (SELECT 1 FROM AsaApiListing l WHERE l.API_NAME = v.n);
UPDATE AsaApiListing l SET TABLE_NAME = v.t FROM (VALUES ('azure-storage-accounts', 'AzureStorageAccount'), ('gcp-bucket', 'GCPBucketInfo'))
    AS v (n, t) WHERE l.API_NAME = v.n AND l.TABLE_NAME = '';
INSERT INTO AsaPropertyColumnMapping (API_NAME, PROPERTY_NAME, COLUMN_NAME, DISPLAY_NAME, PROPERTY_TYPE) SELECT v.a, v.p, v.c, v.d, v.t FROM (VALUES
    ('aws-s3-buckets', 'publicAccessBlockEnabled', 'PUBLIC_ACCESS_BLOCK_ENABLED', 'Public access blocked', 'boolean'),
    ('aws-ebs-volumes', 'encrypted', 'ENCRYPTION_ENABLED', 'Encrypted', 'string'),
    ('azure-storage-accounts', 'supportsHttpsTrafficOnly', 'HTTPS_TRAFFIC_ONLY', 'HTTPS traffic only', 'string'),
    ('azure-storage-accounts', 'allowBlobPublicAccess', 'BLOB_PUBLIC_ACCESS', 'Public blob access', 'string'),
    ('gcp-bucket', 'uniformBucketLevelAccess', 'IS_UNIFORMBUCKETLEVELACCESS', 'Uniform bucket-level access', 'string'),
    ('gcp-bucket', 'versioningEnabled', 'IS_VERSIONING', 'Versioning', 'string')) AS v (a, p, c, d, t)
    WHERE NOT EXISTS (SELECT 1 FROM AsaPropertyColumnMapping m WHERE m.API_NAME = v.a AND m.PROPERTY_NAME = v.p);

-- Severity 4 critical, 3 high (AsaPolicySeverity); type 4 configuration; category 2 risk; class 2 exposure.
INSERT INTO AsaPolicy (POLICY_ID, POLICY_NAME, CLOUD_PROVIDER_ID, POLICY_SEVERITY, POLICY_TYPE, POLICY_CATEGORY, POLICY_CLASS,
    POLICY_DESCRIPTION, IS_ENABLED, IS_DEFAULT, JSON_QUERY, RESOURCE_API_ID, RESOURCE_TYPE_ID)
    SELECT v.i, v.n, v.c, v.s, 4, 2, 2, v.d, TRUE, TRUE,
        '{"queries":[{"query":"' || v.q || '","alias":"r","tablename":"' || v.t || '"}],"show":"r"}', l.UNIQUE_ID, v.r FROM (VALUES
    (1001, 'EBS volume is not encrypted', 1, 3, 'The volume''s data and snapshots are stored unencrypted.', 'aws-ebs-volumes', 'AwsEBSVolume', 2,
        '#.encrypted = ''false'''),
    (1002, 'S3 bucket does not block public access', 1, 4, 'The bucket has no public access block, or one that is off, so ACLs or policies can make it public.',
        'aws-s3-buckets', 'AwsS3Buckets', 1, '#.publicAccessBlockEnabled is false or #.publicAccessBlockEnabled not exists'),
    (2001, 'Storage account accepts insecure transfer', 2, 3, 'The storage account accepts requests over HTTP.', 'azure-storage-accounts',
        'AzureStorageAccount', 101, '#.supportsHttpsTrafficOnly = ''false'''),
    (2002, 'Storage account allows public blob access', 2, 4, 'Containers of the storage account can be opened to anonymous reads.',
        'azure-storage-accounts', 'AzureStorageAccount', 101, '#.allowBlobPublicAccess = ''true'''),
    (3001, 'Bucket does not use uniform bucket-level access', 3, 3, 'Object ACLs decide the access to the bucket''s objects.', 'gcp-bucket',
        'GCPBucketInfo', 201, '#.uniformBucketLevelAccess = ''false'''),
    (3002, 'Bucket versioning is disabled', 3, 3, 'Deleted or overwritten objects of the bucket can''t be recovered.', 'gcp-bucket',
        'GCPBucketInfo', 201, '#.versioningEnabled != ''true'''))
    AS v (i, n, c, s, d, a, t, r, q) JOIN AsaApiListing l ON l.API_NAME = v.a ON CONFLICT (POLICY_ID) DO NOTHING;
SELECT setval(pg_get_serial_sequence('asapolicy', 'policy_id'), GREATEST(3002, (SELECT MAX(POLICY_ID) FROM AsaPolicy)));

-- A stored resource's per-type row goes with its AsaResources row (the per-type table's UNIQUE_ID is that row's id): the
-- stale cleanup and the account delete remove AsaResources rows only, and DBMapper adds an AsaResources row only for a
-- resource without a per-type row.
DO $$
DECLARE t TEXT;
BEGIN
    FOR t IN SELECT DISTINCT lower(TABLE_NAME) FROM AsaDataMapper WHERE NOT IS_VIRTUAL_RESOURCE AND to_regclass(TABLE_NAME) IS NOT NULL LOOP
        IF NOT EXISTS (SELECT 1 FROM pg_constraint WHERE conrelid = t::regclass AND confrelid = 'asaresources'::regclass) THEN
            EXECUTE format('ALTER TABLE %I ADD FOREIGN KEY (UNIQUE_ID) REFERENCES AsaResources ON DELETE CASCADE NOT VALID', t);
        END IF;
    END LOOP;
END $$;
