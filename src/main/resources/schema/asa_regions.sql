-- The regions of each cloud (core/RegionManager, the AWS RegionDiscoverer's names, the GCP discoverers' region list) and
-- the inventory and alert exports' join on a resource's REGION_CODE. Codes as DBMapper stores them: lower case, no
-- blanks; "aws-global" and "global" for resources outside a region, GCP's multi-regions for its buckets' locations.
CREATE TABLE IF NOT EXISTS AsaCloudRegion (
    REGION_CODE VARCHAR(100) NOT NULL,
    REGION_NAME VARCHAR(250),
    CLOUD_PROVIDER_ID BIGINT NOT NULL,
    PRIMARY KEY (REGION_CODE, CLOUD_PROVIDER_ID)
);
INSERT INTO AsaCloudRegion (REGION_CODE, REGION_NAME, CLOUD_PROVIDER_ID) VALUES
    ('aws-global', 'Global', 1), ('us-east-1', 'US East (N. Virginia)', 1), ('us-east-2', 'US East (Ohio)', 1),
    ('us-west-1', 'US West (N. California)', 1), ('us-west-2', 'US West (Oregon)', 1), ('af-south-1', 'Africa (Cape Town)', 1),
    ('ap-east-1', 'Asia Pacific (Hong Kong)', 1), ('ap-south-1', 'Asia Pacific (Mumbai)', 1), ('ap-northeast-1', 'Asia Pacific (Tokyo)', 1),
    ('ap-northeast-2', 'Asia Pacific (Seoul)', 1), ('ap-northeast-3', 'Asia Pacific (Osaka)', 1),
    ('ap-southeast-1', 'Asia Pacific (Singapore)', 1), ('ap-southeast-2', 'Asia Pacific (Sydney)', 1), ('ca-central-1', 'Canada (Central)', 1),
    ('eu-central-1', 'Europe (Frankfurt)', 1), ('eu-west-1', 'Europe (Ireland)', 1), ('eu-west-2', 'Europe (London)', 1),
    ('eu-west-3', 'Europe (Paris)', 1), ('eu-north-1', 'Europe (Stockholm)', 1), ('eu-south-1', 'Europe (Milan)', 1),
    ('me-south-1', 'Middle East (Bahrain)', 1), ('sa-east-1', 'South America (Sao Paulo)', 1),
    ('global', 'Global', 2), ('eastus', 'East US', 2), ('eastus2', 'East US 2', 2), ('centralus', 'Central US', 2),
    ('northcentralus', 'North Central US', 2), ('southcentralus', 'South Central US', 2), ('westus', 'West US', 2), ('westus2', 'West US 2', 2),
    ('westus3', 'West US 3', 2), ('canadacentral', 'Canada Central', 2), ('brazilsouth', 'Brazil South', 2), ('northeurope', 'North Europe', 2),
    ('westeurope', 'West Europe', 2), ('uksouth', 'UK South', 2), ('francecentral', 'France Central', 2),
    ('germanywestcentral', 'Germany West Central', 2), ('swedencentral', 'Sweden Central', 2), ('centralindia', 'Central India', 2),
    ('southeastasia', 'Southeast Asia', 2), ('eastasia', 'East Asia', 2), ('japaneast', 'Japan East', 2), ('koreacentral', 'Korea Central', 2),
    ('australiaeast', 'Australia East', 2), ('southafricanorth', 'South Africa North', 2), ('uaenorth', 'UAE North', 2),
    ('global', 'Global', 3), ('us', 'United States (multi-region)', 3), ('eu', 'European Union (multi-region)', 3),
    ('asia', 'Asia (multi-region)', 3), ('us-central1', 'Iowa', 3), ('us-east1', 'South Carolina', 3), ('us-east4', 'Northern Virginia', 3),
    ('us-west1', 'Oregon', 3), ('us-west2', 'Los Angeles', 3), ('northamerica-northeast1', 'Montreal', 3), ('southamerica-east1', 'Sao Paulo', 3),
    ('europe-west1', 'Belgium', 3), ('europe-west2', 'London', 3), ('europe-west3', 'Frankfurt', 3), ('europe-west4', 'Netherlands', 3),
    ('europe-north1', 'Finland', 3), ('asia-east1', 'Taiwan', 3), ('asia-northeast1', 'Tokyo', 3), ('asia-south1', 'Mumbai', 3),
    ('asia-southeast1', 'Singapore', 3), ('australia-southeast1', 'Sydney', 3)
    ON CONFLICT DO NOTHING;
