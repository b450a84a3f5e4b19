/*
 * Assembles colon-separated resource identifier strings from fields set through chained
 * with-methods, each returning the same builder, followed by one build call. Defaults are
 * partition aws, an empty region, separator style 1 and no prefix. Build reads every field, so
 * resourceType must be set, even if empty, before it is called. Equality and hashing cover the
 * identifier fields and the prefix but not the separator style.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import java.util.Objects;

public class AwsUniqueIdBuilder {
  private static final String CUSTOM_ARN_PREFIX = "custom-";
  private static final String ARN_STRING = "arn";
  private String partition = "aws";
  private String service;
  private String region = "";
  private String accountId;
  private String resourceType;
  private String resourceName;
  private String qualifier;
  private int type = 1;
  private String customPrefix = "";
  
  public AwsUniqueIdBuilder withPartition(String partition) {
    this.partition = partition;
    return this;
  }
  
  public AwsUniqueIdBuilder withService(String service) {
    this.service = service;
    return this;
  }
  
  public AwsUniqueIdBuilder withRegion(String region) {
    this.region = region;
    return this;
  }
  
  public AwsUniqueIdBuilder withAccountId(String accountId) {
    this.accountId = accountId;
    return this;
  }
  
  public AwsUniqueIdBuilder withResourceType(String resourceType) {
    this.resourceType = resourceType;
    return this;
  }
  
  public AwsUniqueIdBuilder withResourceName(String resourceName) {
    this.resourceName = resourceName;
    return this;
  }
  
  /**
   * Stores the qualifier's string form, so a null argument throws here; a number such as version 1
   * becomes "1".
   */
  public AwsUniqueIdBuilder withQualifier(Object qualifier) {
    this.qualifier = qualifier.toString();
    return this;
  }
  
  /**
   * When true, build puts "custom-" in front of the result; false clears any prefix set earlier.
   */
  public AwsUniqueIdBuilder withCustomPrefix(boolean custom) {
    this.customPrefix = custom ? CUSTOM_ARN_PREFIX : "";
    return this;
  }
  
  /**
   * Style 1 joins resourceType, resourceName and qualifier with colons; any other value uses
   * slashes.
   */
  public AwsUniqueIdBuilder withType(int i) {
    this.type = i;
    return this;
  }
  
  public String build() {
    StringBuilder sb = new StringBuilder();
    sb.append(this.customPrefix).append(ARN_STRING)
        .append(":").append(partition).append(":").append(service)
        .append(":").append(region).append(":")
        .append(accountId).append(":").append(resourceType);
    // The separator after resourceType is skipped when it is empty. Service s3 with empty region,
    // account and type and name bucket gives "arn:aws:s3:::bucket". Type instance, name i-abc and
    // style 2 end in "instance/i-abc".
    if(!resourceType.isEmpty()) {
      if(type == 1) {
        sb.append(":");
      } else {
        sb.append("/");
      }
    }
    sb.append(resourceName);
    // A null or empty qualifier adds nothing, not even a separator.
    if(qualifier != null && !qualifier.isEmpty()) {
      if(type == 1) {
        sb.append(":");
      } else {
        sb.append("/");
      }
      sb.append(qualifier);
    }
    return sb.toString();
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AwsUniqueIdBuilder that = (AwsUniqueIdBuilder) o;
    return customPrefix.equals(that.customPrefix) &&
        partition.equals(that.partition) &&
        service.equals(that.service) &&
        region.equals(that.region) &&
        accountId.equals(that.accountId) &&
        resourceType.equals(that.resourceType) &&
        resourceName.equals(that.resourceName) &&
        Objects.equals(qualifier, that.qualifier);
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(customPrefix,
        partition, service, region, accountId, resourceType, resourceName,
        qualifier);
  }
}
