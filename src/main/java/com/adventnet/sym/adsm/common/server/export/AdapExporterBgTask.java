/*
 * Runs one report export as a background task and serves its result afterwards. startTask hands
 * the shared export object to exporter.processExport between starting and stopping the estimator.
 * The exporter records file names under exportedFiles, which deleteTask and postTaskCancelled use
 * to remove the files from saveFolder. getTaskActions tells the interface which actions fit the
 * current state, and executeAction carries out cancel, rerun, download and open requests.
 */
package com.adventnet.sym.adsm.common.server.export;

import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTask;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskManager;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskResult;
import com.adventnet.sym.adsm.common.server.backgroundtasks.BgTaskState;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Reports exporter- background task
 * 
 */
public class AdapExporterBgTask extends BgTask {

	protected static Logger logger = Logger.getLogger("ExportLogger");
	
	JSONObject exportObject = null;
	AdapExporter exporter = null;
	
	public AdapExporterBgTask(JSONObject exportObject, AdapExporter exporter) throws Exception {
		super(exportObject.getLong("loggedOnUserId"),1000, "Export : "+ exportObject.optString("reportName"));
		this.exportObject  =exportObject;
		this.exporter = exporter;
		
		// Renames the thread that builds the task, using the user id and the current time in
		// milliseconds.
		Thread.currentThread().setName("ExportThread_"+exportObject.getLong("loggedOnUserId")+"_"+System.currentTimeMillis());
	}
	
	@Override
	public BgTaskResult startTask() {
		BgTaskResult result = new BgTaskResult();
		
		try {
			// When isOldTask is true nothing is exported, and a result with no error set is
			// returned.
			if(!this.isOldTask()) {
				startEstimator(-1L);
				exporter.processExport(exportObject);
				stopEstimator();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			result.setErrorMsg(e.getMessage());
			result.setErrorCode(1);
		}
			
		return result;
	}

	@Override
	public void deleteTask() {
		try {
			String saveFolder = exportObject.optString("saveFolder");
			JSONArray exportedFiles = exportObject.optJSONArray("exportedFiles");
			if(exportedFiles != null){
				logger.log(Level.INFO, "EXPORT : deleting file :: "+ exportedFiles.toString());
				for(int i=0;i<exportedFiles.length();i++){
					// Delete results are ignored, so a missing file is passed over silently.
					new File(saveFolder+exportedFiles.get(i).toString()).delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void postTaskCancelled() {
		try {
			String tempFolder = exportObject.optString("tempFolder");
			String saveFolder = exportObject.optString("saveFolder");
			String saveFile = exportObject.optString("saveFile");
			// The temp file is named from saveFile, whereas the CSV writer names its output files
			// from saveFileFinal.
			File tmpFile = new File(tempFolder+saveFile+"_temp.csv");
			if(tmpFile.exists()){
				logger.log(Level.INFO, "EXPORT : postTaskCancelled : deleting temp file :: "+tempFolder+saveFile+"_temp.csv");
				tmpFile.delete();
			}
			JSONArray exportedFiles = exportObject.optJSONArray("exportedFiles");
			// A missing exportedFiles list deletes nothing.
			for(int i=0;exportedFiles != null && i<exportedFiles.length();i++){
				File expFile = new File(saveFolder+exportedFiles.get(i).toString());
				if(expFile.exists()){
					logger.log(Level.INFO, "EXPORT : postTaskCancelled : deleting file :: "+ exportedFiles.get(i).toString());
					expFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
		
	@Override
	public void postTaskCompleted() {
	}
	
	@Override
	public JSONObject getTaskActions() {
		// Starts with actions hidden and disabled, and each state enables its own action:
		// COMPLETED gives download and click, RUNNING or QUEUED give cancel, and CANCELLED gives
		// rerun.
		JSONObject actions = new JSONObject();
		try {
			actions.put("showActions", false);
			actions.put("actionsDisabled", true);
			if (this.getExecutionState() == BgTaskState.COMPLETED) {
				actions.put("downloadAction", true);
				actions.put("taskClickAction", true);
				actions.put("actionsDisabled", false);
			}

			if (this.getExecutionState() == BgTaskState.RUNNING || this.getExecutionState() == BgTaskState.QUEUED){
				actions.put("cancelAction", true);
				actions.put("actionsDisabled", false);
			}
			if (this.getExecutionState() == BgTaskState.CANCELLED) {
				actions.put("rerunAction", true);
				actions.put("actionsDisabled", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actions;
	}

	@Override
	public JSONObject executeAction(String actionKey, HttpServletResponse response) throws Exception {

		JSONObject jResponse = new JSONObject();
		try{
			if(actionKey.equals("CANCEL")){
				logger.info("EXPORT - cancelling : "+ exportObject.optString("reportName"));
				// A running task is only marked cancelling, while a queued one is cancelled
				// outright; in other states the request changes nothing but still reports success.
				if(this.getExecutionState() == BgTaskState.RUNNING){
					this.setStateCancelling();
				}else if(this.getExecutionState() == BgTaskState.QUEUED){
					this.setStateCancelled();
				}
			} else if(actionKey.equals("RERUN")) {
				logger.info("EXPORT - Re-Run : "+ exportObject.optString("reportName"));
				BgTaskManager.getInstance().startTask(getUserId(), getTaskId());
				
			} else if(actionKey.equals("DOWNLOAD")) {
				// Download sends the file as an attachment, while a task click sends it inline.
				exporter.getExportFile(exportObject, response,"attachment");
				
			}else if(actionKey.equals("TASK_CLICK")){
				exporter.getExportFile(exportObject, response,"inline");
				
			}
			jResponse.put("success",true);
			jResponse.put("text", "adap.common.text.status_msg.success");
		}catch(Exception e){
			e.printStackTrace();
			try{
				jResponse.put("failure", true);
				jResponse.put("text", e.getMessage());
			}catch(Exception je){je.printStackTrace();}
		}
		// Both file actions return null instead of JSON, even after a failure, as their output
		// goes through the servlet response.
		if(actionKey.equals("DOWNLOAD") || actionKey.equals("TASK_CLICK")){
			jResponse = null;
		}
		return jResponse;
	}

	
}
