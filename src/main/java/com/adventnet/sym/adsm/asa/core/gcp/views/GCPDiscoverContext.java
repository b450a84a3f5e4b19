/*
 * Bundles the shared pieces a GCP discoverer needs for one account: the HTTP client, the account's
 * client context, the authorization policy and the bounded executor, all fixed at construction. A
 * project list and an organization name start null and are filled in later through setters. The
 * region list is static and loaded once when the class is initialised, so every instance returns
 * the same list.
 */
package com.adventnet.sym.adsm.asa.core.gcp.views;

import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.RegionManager;
import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>GCPDiscoverContext</code> holds information required for discoverer to perform
 * discovery like Http Client, client context, authorization policy etc.,
 */
public class GCPDiscoverContext {
  
  private final HttpClient httpClient;
  private final BoundedExecutorService executorService;
  private final AuthorizationPolicy authPolicy;
  private final GCPClientContext clientContext;
  /**
   * Stays null until setProjectList is called, so callers reading it must allow for null.
   */
  private ArrayList<String> projectList = null;
  private String organization = null;
  
  /** List of region names */
  private final static List<String> REGIONLIST = RegionManager.getRegions(AsaCloudProvider.GCP);
  
  /**
   * No argument is null-checked; the values are stored as given.
   */
  public GCPDiscoverContext(
      HttpClient httpClient, GCPClientContext clientContext,AuthorizationPolicy authPolicy,
      BoundedExecutorService executorService) {
    this.httpClient = httpClient;
    this.clientContext = clientContext;
    this.authPolicy = authPolicy;
    this.executorService = executorService;
  }
  public static List<String> getRegionList() {
    return REGIONLIST;
  }
  
  /**
   * Returns the same policy object as getAuthPolicy.
   */
  public AuthorizationPolicy getAuthorization() {
    return authPolicy;
  }
  
  public BoundedExecutorService getExecutorService() {
    return executorService;
  }
  
  public GCPClientContext getClientContext() {
    return clientContext;
  }
  
  public HttpClient getHttpClient() {
    return httpClient;
  }
  
  public AuthorizationPolicy getAuthPolicy() {
    return authPolicy;
  }

  public ArrayList<String> getProjectList() {
    return projectList;
  }

  public void setProjectList(ArrayList<String> projectList) {
    this.projectList = projectList;
  }

  public String getOrganization() {
    return organization;
  }

  public void setOrganization(String organization) {
    this.organization = organization;
  }

}
