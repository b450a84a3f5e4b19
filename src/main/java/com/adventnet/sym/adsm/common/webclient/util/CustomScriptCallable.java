/*
 * Checks and runs one custom script as a child process and returns a JSONObject carrying OUTPUT
 * and/or ERROR text. The command is split into tokens. The first token must name an existing .ps1
 * or .vbs file placed directly in the Scripts folder under the server.dir system property, and it
 * becomes a powershell -File or cscript call. Each later token has its enclosing quotes removed
 * and macros from keyPairValue substituted, then is Base64-encoded, so the script receives encoded
 * arguments. The process runs with the Scripts folder as its working directory. Its stdout and
 * then its stderr are read to the end before the result is returned.
 */
package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.sym.adsm.common.server.util.FormatUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

class CustomScriptCallable implements Callable<JSONObject> {
    private final Logger logger =  Logger.getLogger(CustomScriptCallable.class.getName());

    private final String prop_IS_VALID_COMMAND = "IS_VALID_COMMAND";
    private final String prop_ERROR_MSG = "ERROR_MSG";

    private final String err_REL_PATH_IS_RESTRICTED = "Restricted string '..' is found. The custom script cannot include '..'";
    private final String err_INVALID_FILE_LOCATION = "Invalid file location. Please move the file to <installation dir>/Scripts.";
    private final String err_INVALID_FILE = "The first argument of the command should be a ps1 or vbs file and must be located in the <installation dir>/Scripts folder";

    private final String command;
    private final Hashtable keyPairValue;

    public CustomScriptCallable(String command, Hashtable keyPairValue) {
        this.command = command;
        this.keyPairValue = keyPairValue;
    }

    @Override
    public JSONObject call() {
        String ERR_SCRIPT_IO_EXCEPTION = "IOException occurred while executing the script";
        String ERR_SCRIPT_SECURITY_EXCEPTION = "SecurityException occurred while executing the script";
        String ERR_SCRIPT_EXCEPTION = "An exception occurred while executing the script";
        String ERR_NO_COMMAND_FOUND = "No command was provided to the CustomScriptCallable";

        logger.log(Level.INFO, "CustomScriptCallable Execution started");
        // A null command is the only case rejected here. An empty or all-whitespace command
        // produces no tokens, passes validation with an empty list, and then fails when the
        // process is started.
        if(this.command == null) {
            return new JSONObject().put("ERROR", ERR_NO_COMMAND_FOUND);
        }

        JSONObject result = new JSONObject();

        try {
            // If server.dir is not set, string concatenation makes this path "null" followed by
            // the separator and Scripts.
            File safeFolder = new File(System.getProperty("server.dir") + File.separator + "Scripts");
            // A rejected command returns only the ERROR message; no process is started.
            JSONObject commandDetails = getProcessedCommand(this.command, safeFolder);
            if(!commandDetails.getBoolean(prop_IS_VALID_COMMAND)) {
                result.put("ERROR", commandDetails.get(prop_ERROR_MSG));
                return result;
            }

            JSONArray jsonArray = (JSONArray) commandDetails.get("COMMAND_LIST");

            List<String> commandList = new ArrayList<String>();
            jsonArray.forEach(cmdStr -> commandList.add(cmdStr.toString()));

            // An empty command list makes ProcessBuilder.start throw, which the generic catch
            // turns into ERR_SCRIPT_EXCEPTION.
            ProcessBuilder processBuilder = new ProcessBuilder(commandList).directory(safeFolder);
            Process process = processBuilder.start();

            InputStream pInputStream = process.getInputStream();
            InputStream pErrorStream = process.getErrorStream();

            // Each read blocks until the process closes that stream. The exit code is never
            // checked, so only stream content decides between OUTPUT and ERROR, and both keys can
            // be present.
            String pOutput = IOUtils.toString(pInputStream, "UTF-8");
            String pError = IOUtils.toString(pErrorStream, "UTF-8");

            if(!pOutput.isEmpty()) {
                result.put("OUTPUT", pOutput);
            }

            if(!pError.isEmpty()) {
                result.put("ERROR", pError);
            }

            pInputStream.close();
            pErrorStream.close();

            // The process is destroyed only after both streams have been read to the end.
            process.destroy();
        }
        catch (IOException e) {
            result.put("ERROR", ERR_SCRIPT_IO_EXCEPTION);
            e.printStackTrace();
        }
        catch(SecurityException e) {
            result.put("ERROR", ERR_SCRIPT_SECURITY_EXCEPTION);
            e.printStackTrace();
        }
        catch(Exception e) {
            result.put("ERROR", ERR_SCRIPT_EXCEPTION);
            e.printStackTrace();
        }
        logger.log(Level.INFO, "CustomScriptCallable Execution finished...");
        return result;
    }

    /**
     * On success the result holds IS_VALID_COMMAND true, an empty ERROR_MSG and COMMAND_LIST. The
     * first failing check returns early through setError, with no COMMAND_LIST.
     */
    private JSONObject getProcessedCommand(String command, File safeFolder) {
        JSONObject commandDetails = new JSONObject();

        commandDetails.put(prop_IS_VALID_COMMAND, Boolean.TRUE);
        commandDetails.put(this.prop_ERROR_MSG, "");

        ArrayList<String> finalCommandList = new ArrayList<String>();
        ArrayList<String> commandArray = getScriptCommandArray(command);
        String fileType = "";

        for(int i = 0; i < commandArray.size(); i++) {
            String currentArgument = commandArray.get(i);

            // The first argument will be the file name.
            boolean currentArgumentIsFileName = i == 0;

            if(currentArgumentIsFileName) {
                JSONObject validateFileObj = validateFile(currentArgument, safeFolder);
                if(validateFileObj.has("ERROR")) {
                    return setError(commandDetails, (String) validateFileObj.get("ERROR"));
                }

                String fileNameWithPath = (String) validateFileObj.get("FILE_NAME");
                fileType = (String) validateFileObj.get("FILE_TYPE");

                boolean fileTypeIsPS1 = fileType.equalsIgnoreCase(".ps1");
                boolean fileTypeIsVBS = fileType.equalsIgnoreCase(".vbs");

                // Not a Powershell or VBScript file. Hence return the err_INVALID_FILE msg
                if(!fileTypeIsPS1 && !fileTypeIsVBS) {
                    return setError(commandDetails, err_INVALID_FILE);
                }

                if(fileTypeIsVBS) {
                    finalCommandList.add("cscript");
                }
                else {
                    finalCommandList.add("powershell");
                    finalCommandList.add("-File");
                }

                // Despite its name, fileNameWithPath holds the bare file name from validateFile.
                // It resolves because call sets the process working directory to the Scripts
                // folder.
                finalCommandList.add("\"" + fileNameWithPath + "\"");
            }

            else {
                Base64.Encoder base64Encoder = Base64.getEncoder();

                String doubleQuotes = "\"";
                String escapedDoubleQuotes = "\\\"";

                String preprocessedArgument = currentArgument;

                // Only tokens both starting and ending with a quote are unwrapped. For example,
                // "say \"hi\"" becomes say "hi", while unquoted tokens pass through unchanged.
                if(preprocessedArgument.startsWith(doubleQuotes) && preprocessedArgument.endsWith(doubleQuotes)) {
                    // Removing the lead and trailing quotes.
                    preprocessedArgument = preprocessedArgument.substring(1, preprocessedArgument.length() - 1);
                    // Removing the escape characters from escaped double-quotes.
                    preprocessedArgument = preprocessedArgument.replaceAll(Pattern.quote(escapedDoubleQuotes), doubleQuotes);
                }

                String macroReplacedArgument = FormatUtil.getNameFormats(null, preprocessedArgument, null, null, this.keyPairValue, false);
                // getBytes uses the platform default charset. An argument of abc is passed as
                // YWJj.
                String encodedArgument = base64Encoder.encodeToString(macroReplacedArgument.getBytes());

                finalCommandList.add(encodedArgument);
            }
        }
        commandDetails.put("COMMAND_LIST", finalCommandList);

        return commandDetails;
    }

    private ArrayList<String> getScriptCommandArray(String command) {
        ArrayList<String> cmdArr = new ArrayList<String>();
        // Pattern that separates the command by quotes and white-spaces.
        Pattern regex = Pattern.compile("(\").*?(?<!\\\\)\\1|\\S+");
        Matcher regexMatcher = regex.matcher(command);

        while (regexMatcher.find()) {
            cmdArr.add(regexMatcher.group());
        }

        return cmdArr;
    }

    /**
     * Changes the given object in place and returns it, so callers can return the result directly.
     */
    private JSONObject setError(JSONObject commandDetails, String message) {
        commandDetails.put(this.prop_IS_VALID_COMMAND, Boolean.FALSE);
        commandDetails.put(this.prop_ERROR_MSG, message);
        return commandDetails;
    }

    /*
    Check whether the file is present in the safe folder or not. 
    If present, get its file extension.
     */
    private JSONObject validateFile(String fileName, File safeFolder) {
        JSONObject returnObj = new JSONObject();

        String doubleQuotes = "\"";
        String backSlash = "\\";
        // don't allow '..' in the relPath
        if(fileName.contains("..")) {
            return returnObj.put("ERROR", err_REL_PATH_IS_RESTRICTED);
        }

        // remove the leading and trailing quotes.
        if(fileName.startsWith("\"") && fileName.endsWith("\"")) {
            fileName = fileName.substring(1, fileName.length() - 1);
        }

        // since no file separators were found. This should be the relPath.
        if(!fileName.contains(backSlash) && fileName.contains(".")) {
            fileName =  safeFolder.getAbsolutePath() + File.separator +  fileName;
            File file = new File(fileName);

            // if a file exists and is not a directory
            if(file.exists() && file.isFile()) {
                // get the parent folder of the file.
                File fileFolder = file.getParentFile();
                // The file's parent folder must be exactly the Scripts folder, compared by
                // absolute path strings.
                boolean isParentFolderSameAsSafeFolder = fileFolder.getAbsolutePath().equals(safeFolder.getAbsolutePath());

                // The file should be located in the given safe folder.
                if(!isParentFolderSameAsSafeFolder) {
                    return returnObj.put("ERROR", err_INVALID_FILE_LOCATION);
                }

                fileName = file.getName();
                // The extension is taken from the last dot, so report.v1.ps1 gives .ps1.
                String fileType = fileName.substring(fileName.lastIndexOf("."));

                returnObj.put("FILE_NAME", fileName);
                returnObj.put("FILE_TYPE", fileType);

                return returnObj;
            }
            else {
                // A missing file or a directory gets the same err_INVALID_FILE message as a wrong
                // file type.
                return returnObj.put("ERROR", err_INVALID_FILE);
            }
        }
        else {
            return returnObj.put("ERROR", err_INVALID_FILE);
        }
    }
}
