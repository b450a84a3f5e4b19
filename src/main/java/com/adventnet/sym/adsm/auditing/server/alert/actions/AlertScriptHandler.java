/*
 * Validates and tokenizes alert script commands and reports failing scripts by email. The static
 * block fixes the script folder once. validateScriptCommand checks a command against that folder,
 * the allowed extensions and, optionally, the known alert variables, and returns a JSON object
 * with status, message and argument list. checkAlertScriptPaths runs that validation over the
 * enabled script profiles of every domain when a stored flag asks for it, groups failures by
 * recipient address for sendScriptMail, and writes the flag back. parseCommand is a plain
 * whitespace split used for validation, while parseCommandRegex is a quote-aware split used for
 * execution.
 */
package com.adventnet.sym.adsm.auditing.server.alert.actions;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertAPI;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertProfileHandler;
import com.adventnet.sym.adsm.auditing.server.alert.notification.Notification;
import com.adventnet.sym.adsm.auditing.server.alert.notification.NotificationAPI;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfile;
import com.adventnet.sym.adsm.auditing.server.alert.profilecache.AlertProfileManager;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mail.SendMailAPI;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlertScriptHandler {

    private static Logger logger = Logger.getLogger(AlertScriptHandler.class.getName());
    /**
     * Prefix to which script file names are appended directly with no separator added; the
     * server.dir default ends with a separator, while a value from DEFAULT_SCRIPT_PATH is used
     * exactly as stored.
     */
    static public StringBuilder defaultScriptPath = new StringBuilder();
    /**
     * Keys and values of the JSON object that validateScriptCommand returns.
     */
    static public final String STATUS = "status";
    static public final String SUCCESS = "success";
    static public final String FAILURE = "failure";
    static public final String MESSAGE = "message";
    static public final String ARGS = "args";
    private static final AdventNetResourceBundle RB;
    static
    {
        RB = ResourceBundleMgr.getInstance().getBundle();
        try
        {
            // The folder comes from the DEFAULT_SCRIPT_PATH parameter when it is set, otherwise
            // from server.dir plus alert_scripts; any exception is printed and leaves the initial
            // empty builder in place.
            String path = ADSMPersUtil.getSyMParameter("DEFAULT_SCRIPT_PATH");
            if (path == null)
            {              
                defaultScriptPath = new StringBuilder(System.getProperty("server.dir")).append(File.separator).append("alert_scripts").append(File.separator);
            }
            else {
                defaultScriptPath = new StringBuilder(path);
            }
            File directory = new File(defaultScriptPath.toString());
            // Creates the folder when it is absent; mkdir makes only the last level of the path.
            if (!directory.exists()) {
                directory.mkdir();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkFileExists(String fileName)
    {
        File defaultPath = new File(fileName);
        if (defaultPath.exists())
        {
            return true;
        }
        return false;
    }

    /**
     * The first whitespace token is taken as a file name inside defaultScriptPath and the rest as
     * arguments. Checks run in this order, and the first one that fails sets the message: a ..
     * anywhere in the whole command, a file missing from the folder, an extension other than bat,
     * ps1 or vbs, and, when checkVariables is true, an argument rejected by checkValidVariables. A
     * null path throws from trim.
     */
    public static JSONObject validateScriptCommand(String path, ArrayList<Long> profileIdList, Boolean checkVariables) throws Exception
    {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        JSONObject result = new JSONObject();
        List<String> args = parseCommand(path.trim());
        if (!args.isEmpty())
        {
            String fileName = (String) args.get(0);
            String ext = FilenameUtils.getExtension(fileName);
            // Example: with the folder /srv/alert_scripts/ and the command run.bat %USER%, the
            // file checked is /srv/alert_scripts/run.bat.
            String pathCheck = defaultScriptPath + fileName;
            args.remove(0);
            if (path.contains(".."))
            {
                result.put(STATUS, FAILURE);
                result.put(MESSAGE, rb.getString("adap.configuration.view_alert_profiles.file_path_dot_dot_message"));
            }
            else if (!checkFileExists(pathCheck))
            {
                result.put(STATUS, FAILURE);
                result.put(MESSAGE, rb.handleGetObject("adap.configuration.view_alert_profiles.file_not_exists_in_script_folder", new String[] { defaultScriptPath.toString() }));
            }
            else if ((!ext.equals("bat")) && (!ext.equals("ps1")) && (!ext.equals("vbs")))
            {
                result.put(STATUS, FAILURE);
                result.put(MESSAGE, rb.getString("adap.configuration.view_alert_profiles.file_type_not_supported"));
            }
            else if ((checkVariables) && !checkValidVariables(args, profileIdList))
            {
                result.put(STATUS, FAILURE);
                result.put(MESSAGE, rb.getString("adap.configuration.view_alert_profiles.variable_not_present"));
            }
            else
            {
                result.put(STATUS, SUCCESS);
                result.put(MESSAGE, "success");
            }
            // ARGS is set on success and failure alike, with the full script path put back in
            // front of the remaining arguments.
            args.add(0, pathCheck);
            result.put(ARGS, args);
        }
        else
        {
            result.put(STATUS, FAILURE);
            result.put(MESSAGE, rb.getString("adap.configuration.view_alert_profiles.script_path_empty"));
        }
        return result;
    }

    /**
     * Scans arguments left to right. A token containing % must name, between its first and last %,
     * a COLUMN_NAME in the profile variables or the extra variables, so %USER_NAME% is checked as
     * USER_NAME. The first token that starts with - or is wrapped in double quotes ends the scan
     * as valid, leaving later tokens unchecked. Any other token fails.
     */
    private static boolean checkValidVariables(List<String> args2, ArrayList<Long> profileIdList)
    {
        boolean isTokenValid;
        // profileIdList is handed to getAlertVariables2 as given; checkAlertScriptPaths passes the
        // profile's monitor IDs here.
        JSONArray varObject = (JSONArray) AlertProfileHandler.getAlertVariables2(profileIdList, null).get("variableList");
        JSONArray varExtrasObject = AlertProfileHandler.getExtraVariables();
        Iterator<String> iterator = args2.iterator();
        while (iterator.hasNext())
        {
            isTokenValid = false;
            String token = (String)iterator.next();
            if (token.contains("%")) 
            {
                String variableName = token.substring(token.indexOf('%') + 1, token.lastIndexOf('%'));

                for (Object map : varObject)
                {
                    if (variableName.equals(((JSONObject) map).get("COLUMN_NAME")))
                    {
                        isTokenValid = true;
                    }
                }
                for (Object map : varExtrasObject)
                {
                    if (variableName.equals(((JSONObject) map).get("COLUMN_NAME")))
                    {
                        isTokenValid = true;
                    }
                }
                if (!isTokenValid)
                {
                    return false;
                }
            }
            else if ((token.startsWith("-")) || ((token.startsWith("\"")) && (token.endsWith("\"")))) {
                isTokenValid = true;
                break;
            }
            else {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the profile's literal email addresses and falls back to the system EmailAddress
     * parameter only when the profile yields none; the result is null when that parameter is no.
     */
    public static String getToAddress(Long profileId)
    {
        String toAddresses = getToAddressFromAlertProfile(profileId);

        logger.log(Level.INFO, "Mail Id from profile {0}", toAddresses);
        if (toAddresses.isEmpty())
        {
            toAddresses = getToAddressFromAlertMe();
            logger.log(Level.INFO, "Mail Id from alertme {0}", toAddresses);
        }

        return toAddresses;
    }

    /**
     * Collects addresses from the profile's email notifications only when mail is enabled, keeping
     * comma-separated entries that contain @ and no %, so variable entries are dropped; for
     * example a@x,b@y,%MAIL% gives a@x,b@y. A profile with mail disabled gives an empty string,
     * and a DataAccessException returns whatever was collected so far.
     */
    static String getToAddressFromAlertProfile(Long profileId)
    {
        StringBuilder mailIds = new StringBuilder();
        try
        {
            AlertProfile obj = AlertProfileManager.getInstance().getAlertProfiles(profileId);
            if (obj.getIsMailEnabled())
            {
                List<Long> notificationIds = obj.getEmailNotificationIdList();
                for (int i = 0; i < notificationIds.size(); i++)
                {
                    Long notificationId = (Long) notificationIds.get(i);
                    Notification notification = NotificationAPI.getInstance().getNotification(notificationId);
                    String confiMail = notification.getToAddress();
                    String[] idList = confiMail.split(",");
                    for (int j = 0; j < idList.length; j++)
                    {
                        if ((idList[j].contains("@")) && (!idList[j].contains("%")))
                        {
                            mailIds.append(idList[j]);
                            // A comma is added only when the next entry will also be kept.
                            if ((j + 1 < idList.length) && (idList[(j + 1)].contains("@")) && (!idList[(j + 1)].contains("%")))
                            {
                                mailIds.append(",");
                            }

                        }

                    }

                }

            }

        }
        catch (DataAccessException e)
        {
            e.printStackTrace();
        }

        return mailIds.toString();
    }

    static String getToAddressFromAlertMe()
    {
        String alertMeMail = CommonUtil.getSysParams("EmailAddress");
        return alertMeMail.equals("no") ? null : alertMeMail;
    }

    /**
     * Sends one mail per map key: the key is split on commas into the recipient list, and each
     * pair of profile name and error becomes one HTML table row in the localized message. A
     * failure for one key is logged and the remaining keys are still sent.
     */
    public static void sendScriptMail(HashMap<String, ArrayList<HashMap<String, String>>> mailMap)
    {
        String mailId;
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        for (Map.Entry<String, ArrayList<HashMap<String, String>>> entry : mailMap.entrySet())
        {
            mailId = (String) entry.getKey();
            try
            {
                ArrayList<HashMap<String, String>> proList = (ArrayList) entry.getValue();
                StringBuilder mailContent = new StringBuilder();
                for (HashMap<String, String> profile : proList) {
                    for (Map.Entry<String, String> profileObj : profile.entrySet())
                    {
                        String profileName = (String) profileObj.getKey();
                        String error = (String) profileObj.getValue();
                        mailContent.append("<tr><td valign=\"centre\">").append(profileName).append("</td>").append("<td valign=\"centre\">").append(error).append("</td></tr> ");
                    }

                }

                String message = rb.handleGetObject("adap.Mailalertconfig.alert_script_mail_message", new String[] { mailContent.toString() });
                HashMap<String, Object> sendMailMap = new HashMap<>();
                sendMailMap.put("toAddress", mailId.split(","));
                sendMailMap.put("subject", RB.getString("adap.alert_script_mail_subject"));
                sendMailMap.put("message", message);
                SendMailAPI.getInstance().sendMail(sendMailMap);
            }
            catch (Exception e) {
                logger.log(Level.INFO, "Error in sending script mail to " + mailId);
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only on a PPM build while the ALERT_SCRIPT_VALIDATION_REQUIRED parameter is true. It
     * validates every enabled profile that has a script location, using the monitor IDs from its
     * AUDAlertMonitorMap rows for the variable check, and adds each failure under the recipient
     * string from getToAddress. The finally block stores whether any failure was found, so the
     * flag is written false by any run that finds none, including a run that skipped validation.
     */
    public static void checkAlertScriptPaths() {
        HashMap<String, ArrayList<HashMap<String, String>>> mailMap = new HashMap<>();
        Boolean ifFailureExists = Boolean.valueOf(false);
        try {
            if ((CommonUtil.isPPMBuild()) && (checkIfValidationRequired()))
            {
                List<Properties> domainList = DomainHandler.getDomainList();
                for (Object object : domainList)
                {
                    Properties domainNameProp = (Properties)object;
                    String domainName = domainNameProp.getProperty("DOMAIN_NAME");
                    HashMap<String, Object> map = AlertAPI.getALertProfileList(domainName, null, null);
                    ArrayList<HashMap<String, Object>> profileList = (ArrayList)map.get(domainName);
                    if (profileList != null)
                    {
                        for (HashMap<String, Object> profile : profileList)
                        {
                            // Disabled profiles and profiles without a script location are not
                            // validated.
                            if ((((Boolean)profile.get("IS_ENABLED")).booleanValue()) && (profile.get("SCRIPT_LOCATION") != null))
                            {

                                String path = profile.get("SCRIPT_LOCATION").toString();

                                Long alertProfileId = (Long)profile.get("ALERT_PROFILE_ID");
                                DataObject alertProfileDO = AlertProfileHandler.getAlertProfileDO(alertProfileId);
                                ArrayList<Long> monitorList = new ArrayList<>();
                                Iterator<?> iterator = alertProfileDO.getRows("AUDAlertMonitorMap");
                                while (iterator.hasNext()) {
                                    Row alertMonitorRow = (Row)iterator.next();
                                    monitorList.add((Long)alertMonitorRow.get("MONITOR_ID"));
                                }
                                
                                // checkVariables is true here, unlike the run-time validation in
                                // AlertScript.
                                JSONObject result = validateScriptCommand(path, monitorList, true);
                                if (result.get(STATUS).equals(FAILURE))
                                {
                                    String profileName = profile.get("ALERT_PROFILE_NAME").toString();
                                    String message = result.get(MESSAGE).toString();
                                    HashMap<String, String> messageMap = new HashMap<>();
                                    messageMap.put(profileName, message);
                                    logger.log(Level.INFO, "Profile name " + profileName + " Error " + message);
                                    ifFailureExists = Boolean.valueOf(true);
                                    // A null address, which occurs when the system parameter is
                                    // no, is only logged and the failure is not mailed.
                                    String toAddress = getToAddress(alertProfileId);
                                    if (toAddress != null)
                                    {
                                        // Profiles with the same recipient string are appended to
                                        // one list so they arrive together in one mail.
                                        ArrayList<HashMap<String, String>> list = mailMap.containsKey(toAddress) ? (ArrayList)mailMap.get(toAddress) : new ArrayList<>();
                                        list.add(messageMap);
                                        mailMap.put(toAddress, list);

                                    }
                                    else {
                                        logger.log(Level.INFO, "No email address found for" + profileName);
                                    }
                                }
                            }
                        }
        
                    }
                }
                sendScriptMail(mailMap);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Nested try so that a failure while writing the flag is printed instead of escaping
            // from the finally block.
            try {
                updateValidationRequired(ifFailureExists);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing parameter counts as false, and so does any value other than true, ignoring case.
     */
    public static boolean checkIfValidationRequired()
    {
        String isRequired = ADSMPersUtil.getAlertParameter("ALERT_SCRIPT_VALIDATION_REQUIRED");
        return Boolean.parseBoolean(isRequired != null ? isRequired : "false");
    }

    public static void updateValidationRequired(Boolean result) throws Exception {
        ADSMPersUtil.updateAlertParameter("ALERT_SCRIPT_VALIDATION_REQUIRED", result.toString());
    }

    /**
     * Splits on runs of whitespace with no handling of quotes, and copies the result into an
     * ArrayList because validateScriptCommand removes and inserts elements, which the fixed-size
     * Arrays.asList list would reject.
     */
    public static List<String> parseCommand(String command)
    {
        String[] tokens = command.split("\\s+");

        return new ArrayList(Arrays.asList(tokens));
    }

    /**
     * Each match is either a double-quoted argument, whose inner text with its escape sequences is
     * group 1, or a run of characters without whitespace or quotes in group 2. Tokens that start
     * with - and are longer than one character stay as they are; every other token is wrapped in
     * double quotes. Example: run.ps1 -Name followed by a b in quotes gives run.ps1 in quotes,
     * -Name, and a b in quotes.
     */
    public static List<String> parseCommandRegex(String command)
    {
        List<String> args = new ArrayList<String>();

        // Matches either a double-quoted argument (allowing escaped characters) or a bare token
        Pattern cmdPattern = Pattern.compile("\"((?:[^\\\\\"]|\\\\.)*)\"|([^\\s\"]+)");
        Matcher matcher = cmdPattern.matcher(command);
        while (matcher.find())
        {
            String capturedGroup = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
            if ((capturedGroup.startsWith("-")) && (capturedGroup.length() > 1))
            {
                args.add(capturedGroup);
            }
            else if ((capturedGroup.startsWith("-")) && args.get(0).endsWith(".ps1\""))
            {
                args.add("\" " + capturedGroup + "\"");
            }
            else args.add("\"" + capturedGroup + "\"");
        }

        return args;
    }
}
