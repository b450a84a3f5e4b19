/*
 * Regular expressions for recognizing error text in server command output, one per failure kind.
 * [\s\S]* matches any characters including line breaks, whereas .* stops at a line break unless
 * DOTALL is set. When the whole text must match, NOT_FOUND is broader than COMMAND_NOT_FOUND and
 * accepts any text ending in " not found".
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

public enum ServerErrorRegexMatcher {
    
        COMMAND_NOT_FOUND("Command\\s+[a-zA-Z']*\\s+not found"),
        PERMISSION_DENIED("[\\s\\S]*Permission denied[\\s\\S]*"),
        NO_SUCH_FILE_OR_DIRECTORY("[\\s\\S]*No such file or directory[\\s\\S]*"),
        FILE_DIRECTORY_PATH_NOT_EXISTS("[\\s\\S]*A file or directory in the path name does not exist[\\s\\S]*"),
        NOT_FOUND("[\\s\\S]* not found"),
        NOT_ROOT("[\\s\\S]*Error: not root, cannot access long status[\\s\\S]*"),
        NTP_DAEMON_NOT_RUNNING("[\\s\\S]*Unable to talk to NTP daemon. Is it running?[\\s\\S]*"),
        NOT_CONNECT_TO_BMC(".*Could not open bmc device.*"),
        ADDITIONAL_AUTH_REQUIRED(".*operation requires additional.*"),
        INSUFFICIENT_PRIVILEGE(".*insufficient privilege.*");
        
        private String errorMessage;

        ServerErrorRegexMatcher(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * Changes the pattern of this constant for every user in the JVM.
         */
        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
        
}
