/*
 * Builds a JSON task description for exporting a table report from an SQL string and a view id,
 * then hands it to AdapExporter to run. The constructor fills the object at once through
 * addExportData, so callers may change keys with setExportObjectParam and must call exportReport
 * last to submit the task.
 */
package com.adventnet.sym.adsm.asa.alerts.export;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.sym.adsm.common.server.export.AdapExporter;
import com.adventnet.sym.adsm.common.server.export.AdapExporterUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ASAExporter {
    private static Logger logger = LoggerFactory.getLogger(ASAExporter.class.getName());

    /**
     * Derived from the working directory by turning every backslash-bin into backslash-webapps;
     * for example C:\srv\bin gives C:\srv\webapps\adap\asa_export\ on Windows, while a
     * forward-slash path is kept as it is.
     */
    private String saveFolder = System.getProperty("user.dir").replaceAll("\\\\bin", "\\\\webapps")
            + File.separator + "adap"
            + File.separator + "asa_export"
            + File.separator;
    private JSONObject exportObject = null;
    private String sqlString;
    private Long cvId;
    private boolean needSeparateThread;
    private HttpServletRequest request;

    public ASAExporter(String sqlString, Long cvId, boolean needSeparateThread, HttpServletRequest request) {
        this.sqlString = sqlString;
        this.cvId = cvId;
        this.needSeparateThread = needSeparateThread;
        this.request = request;
        addExportData();
    }

    public void exportReport(){
        new AdapExporter().addExportTask(request, exportObject);
    }

    /**
     * Usable only after construction, since addExportData creates exportObject; an existing key
     * such as displayType is overwritten.
     */
    public void setExportObjectParam(String key, Object value){
        exportObject.put(key, value);
    }

    public void addExportData(){
        exportObject = new JSONObject();
        try{
            exportObject.put("sqlString", sqlString);
            // Without a request no user credential is read, and login id 1 is used instead.
            Long loginId=request == null ? 1L :AuthUtil.getUserCredential().getLoginId();
            exportObject.put("loginId", loginId);
            exportObject.put("reportType", "report");
            exportObject.put("cvId", cvId);
            exportObject.put("displayType", "TABLE");
            //Export file saving folder location
            File reportFolder = new File(saveFolder);
            // mkdir creates only the last folder, so the parent adap folder must already exist.
            if(!reportFolder.exists()){
                reportFolder.mkdir();
            }
            exportObject.put("saveFolder", saveFolder);
            exportObject.put("isMultiThreadingNeeded", needSeparateThread);
            exportObject.put("loginId", loginId);
            exportObject.put("generatedTime", TimeUtil.formatDate(System.currentTimeMillis(),"",loginId));
            exportObject.put("requireBusinessHour", false);
            exportObject.put("requireObjectName", false);
            AdapExporterUtil.addColumnList(exportObject, cvId);

        } catch (Exception ex)
        {
            // A failure here leaves exportObject holding only the keys put so far, and
            // exportReport still submits it.
            ex.printStackTrace();
        }
    }

    public JSONObject getExportObject() {
        return exportObject;
    }
}
