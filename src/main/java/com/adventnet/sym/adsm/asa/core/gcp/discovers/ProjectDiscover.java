/*
 * Finds the client's own project among those listed by Cloud Resource Manager, enriches it with
 * settings from the Compute Engine project resource, and queues it. Class-wide state holds the
 * host projects of shared VPC in hostProjects and, loaded once at class initialization from
 * licensed GCP rows of AsaAccountConfiguration, the configured account names in configuredProject,
 * which the add and delete methods keep current. Each instance gathers matched projects that are
 * also configured into projectList, which is handed to the context after all pages are read.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectDiscover implements GCPResourceDiscover {
	
	/**
	 * Static and public, so it is shared by every instance and discovery run; entries are only
	 * added here.
	 */
	public static HashSet<String> hostProjects = new HashSet<>();
	/**
	 * Per instance, so reusing an instance for another run keeps the earlier entries.
	 */
	private ArrayList<String> projectList = new ArrayList<>();
	/**
	 * Holds ACCOUNT_NAME values, which setProjectId compares against project ids.
	 */
	private static ArrayList<String> configuredProject;

	static {
		setConfiguredProject();
	}
	
	private static void setConfiguredProject() {
		// The list is created before the query, so if the query fails it stays empty and no
		// project counts as configured until addConfiguredProject is called.
		configuredProject = new ArrayList<>();
		try {
			Criteria isLicensed = new Criteria(Column.getColumn("AsaAccountConfiguration", "IS_LICENSED"), true,
					0);
			// Both conditions must hold: the account is licensed and its provider is GCP.
			isLicensed = isLicensed.and(new Criteria(Column.getColumn("AsaAccountConfiguration", "CLOUD_PROVIDER_ID"),
					AsaCloudProvider.GCP.id(), 0));
			DataObject dObj = CommonUtil.getAsaPersistence().get("AsaAccountConfiguration", isLicensed);
			for (Iterator itr = dObj.getRows("AsaAccountConfiguration"); itr.hasNext();) {
				Row row = (Row) itr.next();
				configuredProject.add(row.getString("ACCOUNT_NAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		LOGGER.info("Configured Project List :: " + configuredProject);
	}
	
	public static void addConfiguredProject(String project) {
		// The contains check keeps duplicates out of the list.
		if(!configuredProject.contains(project)) {
			configuredProject.add(project);
		}
	}
	
	public static void deleteConfiguredProject(String project) {
		// Removing a name that is not present leaves the list unchanged.
		configuredProject.remove(project);
	}

	@Override
	public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue dataQueue) {
		// The task is submitted before the try, so an exception during submission is not caught by
		// this method.
		Future<GCPPagedResponse> res = context.getExecutorService()
				.submitTask(new GCPDiscoverResourceTask("https://cloudresourcemanager.googleapis.com/v1/projects", context.getHttpClient(),
						context.getAuthPolicy(), "GET"));
		GCPPagedResponse response;
		try {
			response = res.get();
			do {
				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}
				Long accountUid = context.getClientContext().getAccountId();
				JSONObject obj = response.getValue();
				// A page without a projects array throws JSONException, which the general catch
				// prints, and the context then receives no project list.
				JSONArray array = obj.getJSONArray("projects");
				for (int itr = 0; itr < array.length(); itr++) {
					JSONObject lbobj = array.getJSONObject(itr);
					String project = lbobj.getString("projectId");
					// Only the client context's own project is processed; every other listed
					// project is skipped without a request.
					if(context.getClientContext().getProjectId().equals(project)) {
						String PROJECT_DISCOVER_URL = "https://compute.googleapis.com/compute/v1/projects/" + project;
						Future<GCPPagedResponse> resProject = context.getExecutorService()
								.submitTask(new GCPDiscoverResourceTask(PROJECT_DISCOVER_URL, context.getHttpClient(),
										context.getAuthPolicy(), "GET"));
						// One extra Compute Engine request is made for the matching project and
						// awaited before continuing.
						GCPPagedResponse responseProject = resProject.get();
						if (responseProject.isFailure()) {
							discoveryFailed(responseProject);
							// Returning here skips addProjectIntoContext, so the context gets no
							// project list for this run.
							return;
						}
						JSONObject projectObj = responseProject.getValue();
						String xpnProjectStatus = projectObj.optString("xpnProjectStatus");
						// optString turns a missing xpnProjectStatus into text that is not HOST,
						// so that project is not recorded as a host.
						if(xpnProjectStatus.equals("HOST")) {
							hostProjects.add(project);
						}
						lbobj.put("serviceAccount", projectObj.optString("defaultServiceAccount"));
						lbobj.put("defaultNetworkTier", projectObj.optString("defaultNetworkTier"));
						lbobj.put("vmDnsSetting", projectObj.optString("vmDnsSetting"));                        
						lbobj.put("xpnProjectStatus", xpnProjectStatus);
						lbobj.put("kind", "gcp#project");
						lbobj.put("accountUID", accountUid);
						lbobj.put("region", "global");
						lbobj.put("CLOUD_TYPE", "gcp");
						// The project joins projectList only if it is a configured account name;
						// it is queued either way.
						setProjectId(project);
						dataQueue.add(lbobj);
					}

				}
			} while ((response = response.nextPage()) != null);
			// Runs only after every page has been read without failure.
			addProjectIntoContext(context);
			discoverySuccess();
			LOGGER.info("Project Discover completed... Project List : "+projectList);
		} catch (ExecutionException | InterruptedException e) {
			e.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With configuredProject holding "proj-a", "proj-a" is added to projectList while "proj-b" is
	 * ignored.
	 */
	private void setProjectId( String projectName) {
		if(configuredProject.contains(projectName)) {
			projectList.add(projectName);
		}
	}
	
	public void addProjectIntoContext(GCPDiscoverContext ctx) {
		// Passes this instance's projectList to the context, so later changes to the list depend
		// on how the context holds it.
		ctx.setProjectList(projectList);
	}
	
	public ArrayList<String> getProjectList() {
		// Returns the field itself, so callers that modify it change this instance's list.
		return projectList;
	}

}
