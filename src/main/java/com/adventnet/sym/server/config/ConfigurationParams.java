/*
 * Shared keys and codes for configuration handling: flag names for kinds of configuration,
 * file-and-folder configuration keys and source codes, bare directory names, and wallpaper file
 * kinds.
 */
package com.adventnet.sym.server.config;

public class ConfigurationParams {

    public static final String CONFIG_REPOSITORY_NAME = "configrep";
    public static final String IS_OSX_CONFIG = "isOSXConfig";
    public static final String IS_FILE_FOLDER_CONFIG = "isFileFolderConfig";
    public static final String IS_MAC_FILE_FOLDER_CONFIG = "isMacFileFolderConfig";
    public static final String IS_DISPLAY_CONFIG = "isDisplayConfig";
    public static final String IS_SHORTCUT_CONFIG = "isShortcutConfig";
    public static final String IS_APPEARANCE_AND_PERSONALIZATION_CONFIG = "isAppearanceAndPersonalizationConfig";
    public static final String IS_FONT_CONFIG = "isFontConfig";
    public static final String IS_CUSTOM_REGISTRY_CONFIG = "isCustomRegistryConfig";
    public static final String IS_WIRELESS_CONFIG = "isWirelessConfig";
    public static final String IS_CERTIFICATE_CONFIG = "isCertificateConfig";
    public static final String IS_TESTGROUP_DEPLOYMENT = "isTestGroupDeployment";
    public static final String IS_IP_PRINTER = "isIPPrinter";
    public static final String IS_SW_CONFIG = "isSWConfig";
    /**
     * Unlike the other flag keys, this one's string value begins with contains rather than is, so
     * a search for the stored key must use that text.
     */
    public static final String IS_CUSTOM_SCRIPT_CONFIG = "containsCustomScriptConfig";
    public static final String IS_MDM_CONFIG = "isMDMConfig";
    public static final String IS_WALLPAPER_CONFIG = "isWallpaperConfig";
    public static final String IS_APP_CTRL_CONFIG = "isACConfig";
    public static final String IS_DLP_CONFIG = "isDLPConfig";
    public static final String FFCPNFIG_REMOVE_FILES = "REMOVE_FILES";
    public static final String FFCPNFIG_FOLDER_ZIP_NAME = "FOLDER_ZIP_NAME";
    public static final String FFCPNFIG_UPLOAD_LIST = "UPLOAD_LIST";
    /**
     * These are Integer objects, so compare them with equals rather than ==; the HTTP file and
     * network share codes 2 and 1 are distinct from the HTTP operation codes 12 and 13.
     */
    public static final Integer FFCPNFIG_HTTP_FILE = 2;
    public static final Integer FFCPNFIG_NETWORK_SHARE = 1;
    public static final Integer FFCPNFIG_HTTP_OPERATION_FILES = 12;
    public static final Integer FFCPNFIG_HTTP_OPERATION_FOLDERS = 13;
    /**
     * Plain directory names with no path separators.
     */
    public static final String CONFIGURATION_DIR_NAME = "cfg";
    public static final String FILE_FOLER_NAME_DIR_NAME = "ffconfig";
    public static final String DISPLAY_CONFIG_DIR_NAME = "dispconf";
    public static final String WIFI_CONFIG_DIR_NAME = "wificonfig";
    public static final String SCRIPT_LOG_DIR_NAME = "scriptlog";
    /**
     * These kinds reuse the values 1 and 2 that the file source codes above also use, so a value
     * alone does not show which of the two sets it belongs to.
     */
    public static final Integer WALLPAPER_FILE = 1;
    public static final Integer SCREENSAVER_FILE = 2;
    public static final Integer LOCKSCREEN_FILE = 3;
    public static final String CONFIG_ARRAY = "ConfigArray";
    public static final String LABEL = "Label";
    
}
