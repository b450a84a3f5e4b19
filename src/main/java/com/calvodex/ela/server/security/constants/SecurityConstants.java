package com.calvodex.ela.server.security.constants;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Folders that file access of the log analysis code is limited to (WHITELISTED_PATHS: reports,
 * archives, data, temporary files under the server home) or kept out of (BLACKLISTED_PATHS:
 * configuration, programs and libraries).
 */
public class SecurityConstants
{
    public static final String SERVER_DIR = new File(System.getProperty("server.home", ".")).getAbsolutePath();

    public static final List<String> WHITELISTED_PATHS = Collections.unmodifiableList(Arrays.asList(
            SERVER_DIR + File.separator + "ReportHistory" + File.separator,
            SERVER_DIR + File.separator + "archive" + File.separator,
            SERVER_DIR + File.separator + "data" + File.separator,
            SERVER_DIR + File.separator + "temp" + File.separator,
            SERVER_DIR + File.separator + "webapps" + File.separator + "event" + File.separator + "images" + File.separator));

    public static final List<String> BLACKLISTED_PATHS = Collections.unmodifiableList(Arrays.asList(
            SERVER_DIR + File.separator + "conf" + File.separator,
            SERVER_DIR + File.separator + "bin" + File.separator,
            SERVER_DIR + File.separator + "lib" + File.separator,
            SERVER_DIR + File.separator + "jre" + File.separator));
}
