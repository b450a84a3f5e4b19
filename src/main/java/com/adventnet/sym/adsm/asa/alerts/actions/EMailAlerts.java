/*
 * Sends an alert notification as a queued email. processAction builds one mail map holding the
 * subject, a body from getMessage, the content type and the recipients, plus the exported report
 * files and their folder when the export succeeds, and hands it to the mail queue. getMessage
 * picks an HTML or plain-text body by content type. Both bodies take the policy name, resource
 * count and resource names from getPolicyData and getResources, which read the resource ids and
 * policy id given to the constructor. Each working method catches and prints its own exceptions
 * instead of passing them to the caller.
 */
package com.adventnet.sym.adsm.asa.alerts.actions;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.alerts.ASAAlertProfile;
import com.adventnet.sym.adsm.asa.alerts.AlertNotification;
import com.adventnet.sym.adsm.asa.alerts.export.ASAExporter;
import com.adventnet.sym.adsm.asa.alerts.export.AlertExportAPI;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.AsaConfigurations;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.auditing.server.alert.AlertParamsHandler;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;
import com.adventnet.sym.adsm.start.util.SDInstallUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class EMailAlerts implements AlertActions {

    /**
     * Resolved once when the class loads and passed to every exporter that getExportObject builds.
     */
    private static Long cvId = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:700203");
    /**
     * Resource ids for this alert. The export query, the resource count and the name list all use
     * this list, not the resources argument of processAction.
     */
    private ArrayList<Long> resources;
    /**
     * The policy that both the export query and getPolicyData look up.
     */
    private Long policyId;

    public EMailAlerts(ArrayList<Long> resources, Long policyId) {
        this.resources = resources;
        this.policyId = policyId;
    }

    @Override
    public void processAction(AlertNotification alertNotification, ASAAlertProfile alertProfile, ArrayList<Long> resources, List<Long> accountId) {
        HashMap<String, Object> mailInfoMap = new HashMap<>();
        try {
            // A null or empty subject falls back to the alert profile name.
            mailInfoMap.put("subject", ((alertNotification.getMailSubject() != null) && (!"".equalsIgnoreCase(alertNotification.getMailSubject()))) ? alertNotification.getMailSubject() : alertProfile.getAlertName());
            mailInfoMap.put("message", getMessage(alertNotification, alertProfile));
            mailInfoMap.put("contentType", alertNotification.getContentType());
            mailInfoMap.put("toAddress", alertNotification.getToMailAddress().split(","));

            // A null result from a failed export still sends the mail, just without attachments.
            JSONObject exportObject = getExportObject(alertProfile, accountId);
            // If the export object lacks "exportedFiles" or "saveFolder", this throws and the
            // outer catch drops the mail without queuing anything.
            if (exportObject != null) {
                mailInfoMap.put("filesList", JSONUtil.JSONArrayToList(exportObject.getJSONArray("exportedFiles")));
                mailInfoMap.put("attachment", exportObject.getString("saveFolder"));
            }

            // The queue takes a batch of mail maps; this batch holds only the one mail.
            Vector<HashMap<String, Object>> mailVector = new Vector<>();
            mailVector.add(mailInfoMap);

            SendMailAPI.getInstance().addSendMailInQue(mailVector);
        } catch (Exception e) {
            // Any failure before the queue call means no mail is sent for this notification.
            e.printStackTrace();
        }
    }

    /**
     * Runs the alert report export and returns its result object, which processAction reads for
     * exportedFiles and saveFolder. Returns null if building the query or exporting throws.
     */
    private JSONObject getExportObject(ASAAlertProfile alertProfile, List<Long> accountId) {
        try {
            // The query scope comes from the profile, the constructor's resources and policy id,
            // and the account ids passed in.
            String query = AlertExportAPI.getAlertEmailQuery(alertProfile, resources, accountId,policyId);
            ASAExporter exporter = new ASAExporter(query, cvId, false, null);
            exporter.setExportObjectParam("reportName", "ASA ALERT REPORT");
            exporter.setExportObjectParam("rb", RB);
            exporter.setExportObjectParam("Text_Domain_Name", RB.getString("adap.reports.export.accountId"));
            exporter.setExportObjectParam("domainName", ASAAccounts.getAccountName(alertProfile.getAccountId()));
            exporter.setExportObjectParam("annotation", RB.getString("adap.ADAPUserRoleActions.action_name.risk.alert_report"));
            exporter.setExportObjectParam("reportType", "report");
            // The output format follows the configured alert export setting rather than a fixed
            // type.
            exporter.setExportObjectParam("exportType", AsaConfigurations.getAlertExportFormat());
            exporter.setExportObjectParam("isASAAlert", true);

            // exportReport must run before getExportObject, which reads the result of the export.
            exporter.exportReport();
            return exporter.getExportObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the mail body as HTML unless the content type is exactly "text". If an exception
     * occurs, the text appended so far is returned, so a failure gives a partial or empty body
     * rather than an error.
     */
    public String getMessage(AlertNotification alertNotification, ASAAlertProfile alertProfile) {
        StringBuffer messageBuffer = new StringBuffer();
        try {
            String protocol = ADSMPersUtil.getCurrentSecurityLevel();
            Integer port = SDInstallUtil.getWebServerPort();
            String webServer = AlertParamsHandler.getAlertParameter("MAIL_LINK");
            // With no stored MAIL_LINK host, the local canonical host name is used and saved, so
            // later mails reuse it without another lookup.
            if (webServer == null) {
                webServer = InetAddress.getLocalHost().getCanonicalHostName();
                AlertParamsHandler.setAlertParameter("MAIL_LINK", webServer, true);
            }
            boolean isSSlEnabled = ADSMPersUtil.checkSSL();
            if (isSSlEnabled) {
                port = SDInstallUtil.getSSLPort();
                protocol = "https";
            }
            String link = "";
            // The comparison is case-sensitive, so any value other than "text", including "TEXT",
            // takes the HTML branch. A null content type throws here and leaves the body empty.
            if (!(alertNotification.getContentType().equals("text"))) {
                link = "<a href='";
                link = link + protocol.toLowerCase() + "://" + webServer + ":" + port + "/#/azuread/risk/alerts/reports";
                link = link + "'>";
                link = link + RB.getString("adap.configuration.view_alert_profiles.link_text.view_alerts");
                link = link + "</a>";
                // Here the alert name is looked up as a resource key; the plain-text branch prints
                // the name unchanged.
                String alertProfileName = RB.getString(alertProfile.getAlertName());
                String alertProfileNameMes = "";
                alertProfileNameMes = "<tr><td width=\"15%\" align=\"right\"><span style = \"color:#000000;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:bold;text-decoration:none;\" >" + RB.getString("adap.AUDColumnConfiguration.displayname.Alert_Profile_Name") + ":</span></td><td><span style = \"font-family: Verdana,Arial,Helvetica,sans-serif;font-size:11px;color:#000000;text-decoration:none;\">" + alertProfileName + "</span> : " + link + "</td></tr>";
                // Summary table with the alert name and link, the account name and the cloud type.
                // It is appended after the optional logo.
                String alertMessageTab = "<table width = \"70%\" align =\"center\" cellpadding=\"2\" cellspacing=\"3\" Style=\"border:1px dashed #FF0000;\"><tr><td><table width = \"100%\" align = \"center\" cellpadding=\"2\" cellspacing=\"3\" Style=\"border:1px solid #FF0000;\">" + alertProfileNameMes + "<tr><td width=\"15%\" align=\"right\"><span style = \"color:#000000;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:bold;text-decoration:none;\" >Account ID :</span></td><td><span style = \"font-family: Verdana,Arial,Helvetica,sans-serif;font-size:11px;color:#000000;text-decoration:none;\">" + ASAAccounts.getAccountName(alertProfile.getAccountId()) + "</span></td></tr><tr><td width=\"15%\" align=\"right\"><span style = \"color:#000000;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:bold;text-decoration:none;\">" + RB.getString("adap.asa.alert.cloud_type") + " :</span></td><td><span style = \"font-family: Verdana,Arial,Helvetica,sans-serif;font-size:11px;color:#000000;text-decoration:none;\">" + ASAAccounts.getCloudTypeFromAccountId(alertProfile.getAccountId()) + "</span></td></tr>";
                alertMessageTab = alertMessageTab + "</table></td></tr></table>";
                messageBuffer.append("<html><head><meta content=\"text/plain; charset=UTF-8\" http-equiv=\"Content-Type\"><style type=\"text/css\">.style1 {font-family: Arial, Helvetica, sans-serif;\tfont-size: 12px;} .rowtable2 {font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:normal;text-decoration:none;} .adminselected1 {background-color:#BABDFF;background-position:right top;color:#000000;font-size:10px;font-weight:bold;height:26px;}</style><span class=\"style1\"></head>&nbsp;&nbsp;<body>");

                // Fetches branding rows whose ID is 21 or whose NAME is ChangeImage1. The loop
                // below reads the show-logo flag from ID 21 and a logo file name from ID 7, and
                // ignores other rows.
                Criteria criteriaID = new Criteria(Column.getColumn("Rebranding", "ID"), 21, 0);
                Criteria criteriaName = new Criteria(Column.getColumn("Rebranding", "NAME"), "ChangeImage1", 0);
                criteriaID = criteriaID.or(criteriaName);

                DataObject rebrandingDO = CommonUtil.getAsaPersistence().get("Rebranding", criteriaID);

                // The logo is shown only when the flag row holds "true" in any case; a missing row
                // leaves it hidden.
                String ShowLogoStatus = "false";
                // working directory minus its last three characters is used as the install root
                String imgFolderPath = System.getProperty("user.dir");
                imgFolderPath = imgFolderPath.substring(0, imgFolderPath.length() - 3);

                Iterator rebrandingRow = rebrandingDO.getRows("Rebranding");
                while (rebrandingRow.hasNext()) {
                    Row r1 = (Row) rebrandingRow.next();
                    if (((Integer) r1.get("ID")).compareTo(21) == 0) {
                        ShowLogoStatus = (String) r1.get("VALUE");
                        continue;
                    }
                    if (((Integer) r1.get("ID")).compareTo(7) == 0) {

                        String customImageNo = (String) r1.get("VALUE");
                        // The bundled default logo keeps its stock path; any other name points at
                        // the uploaded image copy named rebrandImage1.
                        if (customImageNo.endsWith("adap-logo-login.png")) {

                            imgFolderPath = imgFolderPath + "webapps\\adap\\assets\\images\\adap-logo-login.png";

                            continue;
                        }

                        // The extension follows the stored name, so "logo.png" gives
                        // rebrandImage1.png, and an unrecognised ending such as ".gif" falls back
                        // to .jpg.
                        String Extension = ".jpg";
                        if (customImageNo.endsWith(".jpg")) {
                            Extension = ".jpg";
                        } else if (customImageNo.endsWith(".png")) {
                            Extension = ".png";
                        } else if (customImageNo.endsWith(".jpeg")) {
                            Extension = ".jpeg";
                        }
                        // The path uses Windows separators and is appended to imgFolderPath, which
                        // becomes the img source below.
                        imgFolderPath = imgFolderPath + "webapps\\adap\\assets\\images\\customerimages\\rebrandImage1" + Extension;
                    }
                }

                // The img source is this file system path. The path is built even when the logo
                // stays hidden.
                if ("true".equalsIgnoreCase(ShowLogoStatus)) {
                    messageBuffer.append("<table width = \"70%\" align =\"center\" cellpadding=\"0\" cellspacing=\"0\">");
                    messageBuffer.append("<tr><td style=\"width:121px;text-align:center; margin-top:5px;\">");
                    messageBuffer.append("<img src=\"" + imgFolderPath + "\" Style=\"margin-left:auto;margin-right:auto;\" width=\"116\" height=\"40\">");
                    messageBuffer.append("</tr></td></table>");
                }

                messageBuffer.append(alertMessageTab);
                // The policy and resource table is added only when the notification asks for
                // configuration details.
                if (alertNotification.getConfigDetilFlag()) {
                    addResourceInformation(messageBuffer, getPolicyData(alertProfile.getPolicyId()));
                }
            } else {
                // The plain-text body has one tab-separated label and value line per field.
                String alertProfileName = RB.getString("adap.AUDColumnConfiguration.displayname.Alert_Profile_Name") + "\t:\t" + alertProfile.getAlertName();
                link = protocol.toLowerCase() + "://" + webServer + ":" + port + "/#/azuread/risk/alerts/reports";

                messageBuffer.append(alertProfileName + "\t:" + link + "\n");
                messageBuffer.append(RB.getString("adap.reports.export.accountId") + "\t:\t" + ASAAccounts.getAccountName(alertProfile.getAccountId()) + "\n");
                // If getPolicyData failed it returns an empty array, this call throws, and the
                // body stops after the account line.
                JSONObject obj = getPolicyData(alertProfile.getPolicyId()).getJSONObject(0);

                messageBuffer.append(RB.getString("adap.asa.alert.cloud_type") + "\t:\t" + ASAAccounts.getCloudTypeFromAccountId(alertProfile.getAccountId()) + "\n");
                messageBuffer.append(RB.getString("PolicyName") + "\t:\t" + obj.get("POLICY_NAME") + "\n");
                messageBuffer.append(RB.getString("adap.cloud.asa.common.alerts") + "\t:\t\t" + obj.get("count") + "\n");
                // Resource names arrive joined with <br> for HTML and are turned into line breaks
                // here.
                messageBuffer.append(RB.getString("adap.asa.alert.resources") + "\t:\t" + obj.get("resources").toString().replace("<br>", "\n") + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageBuffer.toString();
    }

    /**
     * Appends a three-column table of policy name, alert count and resources, with one row per
     * summary entry; getPolicyData supplies at most one entry.
     */
    private void addResourceInformation(StringBuffer messageBuffer, JSONArray policySummary) {
        messageBuffer.append("<br><br><table width=\"70%\" border=\"0\" align=\"center\" cellpadding=\"0\" cellspacing=\"1\" bgcolor=\"#E8E8E8\"> <tr colspan = 2 height = 24 bgcolor = \"#efefef\"><td ><span style = \"color:#000000;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:bold;text-decoration:none;\" >");
        messageBuffer.append(RB.getString("PolicyName"));
        messageBuffer.append("</span></td>");
        messageBuffer.append("<td ><span style = \"color:#000000;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:bold;text-decoration:none;\" >");
        messageBuffer.append(RB.getString("adap.cloud.asa.common.alerts") + "</span></td>");
        messageBuffer.append("<td ><span style = \"color:#000000;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:bold;text-decoration:none;\" >");
        messageBuffer.append(RB.getString("adap.asa.alert.resources") + "</span></td></tr>");

        for (int i = 0; i < policySummary.length(); i++) {
            JSONObject obj = policySummary.getJSONObject(i);
            messageBuffer.append("<tr style =\"font-family: Verdana, Arial, Helvetica, sans-serif;font-size: 10px;font-weight: normal;text-decoration: none;background-color: #F9F9F9;border-bottom: 1px solid #E8E8E8;border-right:1px solid #E8E8E8;height: 25px;\"><td width=\"100\"><span style = \"color:#000000;font-family:Verdana,Arial,Helvetica,sans-serif;font-size:10px;font-weight:bold;text-decoration:none;\" >");
            messageBuffer.append(obj.get("POLICY_NAME"));
            messageBuffer.append("</span></td><td width = \"50\"> <span style = \"font-family: Verdana,Arial,Helvetica,sans-serif;font-size:11px;color:#000000;text-decoration:none;\">&nbsp;&nbsp;");
            messageBuffer.append(obj.get("count"));
            messageBuffer.append("</span></td><td width = \"150\"> <span style = \"font-family: Verdana,Arial,Helvetica,sans-serif;font-size:11px;color:#000000;text-decoration:none;\">");
            messageBuffer.append(obj.get("resources"));
            messageBuffer.append("</td></tr>");
        }
        messageBuffer.append("</table>");
    }

    /**
     * Returns at most one summary object holding the policy name, the number of constructor
     * resources and their names. The lookup is keyed by the policy id given to the constructor,
     * and any failure yields an empty array.
     */
    public JSONArray getPolicyData(ArrayList<Long> policyId) {

        JSONArray policySummary = new JSONArray();
        try {
            JSONObject policyDetails = new JSONObject();
            Criteria policyCriteria = new Criteria(Column.getColumn("AsaPolicy", "POLICY_ID"), this.policyId, 0);
            DataObject policyDO = CommonUtil.getAsaPersistence().get("AsaPolicy", policyCriteria);

            Row r = policyDO.getFirstRow("AsaPolicy");
            policyDetails.put("POLICY_NAME", r.getString("POLICY_NAME"));
            // The count is the number of resource ids, so three ids give 3 even if some names fail
            // to load.
            policyDetails.put("count", resources.size());
            policyDetails.put("resources", getResources());
            policySummary.put(policyDetails);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return policySummary;
    }

    /**
     * Loads each resource's name with one query per id and ends each name with <br>, giving for
     * example "vm1<br>vm2<br>". A failure stops the loop and returns the names gathered so far.
     */
    public String getResources() {
        StringBuffer resource = new StringBuffer();
        try {
            for (Long resourceId : resources) {
                DataObject resourceDO = AsaDOUtil.getDataObject("AsaResources", "UNIQUE_ID", resourceId, 0);
                Row r = resourceDO.getFirstRow("AsaResources");
                resource.append(r.getString("RESOURCE_NAME") + "<br>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resource.toString();
    }
}
