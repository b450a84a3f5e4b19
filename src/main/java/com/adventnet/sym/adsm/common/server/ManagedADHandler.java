package com.adventnet.sym.adsm.common.server;

import com.adventnet.sym.adsm.auditing.server.cloudaudit.AzureAPI;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Facade over the managed native library (ADSMManaged) that runs PowerShell for the cloud
 * directory: credential checks, Azure AD cmdlets and audit log collection. Where the library
 * can't be loaded (no Windows host), manageddllLoaded stays false and the calls fail.
 */
public class ManagedADHandler
{
    private static final Logger LOGGER = Logger.getLogger(ManagedADHandler.class.getName());
    private static final String LIBRARY_NAME = "ADSMManaged";

    /** Whether the managed library is loaded. */
    public static volatile boolean manageddllLoaded = false;
    /** Whether the AzureAD PowerShell module is present on the host. */
    public static volatile boolean isAzureADInstalled = false;

    private ManagedADHandler()
    {
    }

    /** Loads the managed library once; a host without it leaves manageddllLoaded false. */
    public static synchronized void loadManagedDll()
    {
        if (manageddllLoaded)
        {
            return;
        }
        try
        {
            System.loadLibrary(LIBRARY_NAME);
            manageddllLoaded = true;
            isAzureADInstalled = IsAzureADModuleInstalled();
        }
        catch (UnsatisfiedLinkError e)
        {
            LOGGER.log(Level.WARNING, "Managed library " + LIBRARY_NAME + " not available: " + e.getMessage());
        }
    }

    /** Loads the library for the tenants' event collection. */
    public static void initializedManagedDll()
    {
        loadManagedDll();
    }

    /** Applies the stored proxy settings to the cloud calls. */
    public static void initializeProxySetting()
    {
        AzureAPI.setProxySystemProperties(null);
    }

    /** "valid", or the reason the tenant's USERNAME/PASSWORD were refused. */
    public static String isValidCredential(Properties tenantDetails) throws Exception
    {
        requireLibrary();
        return IsValidCredential(tenantDetails);
    }

    public static void executePSCommand(String command) throws Exception
    {
        requireLibrary();
        ExecutePSCommand(command);
    }

    /** Runs the cmdlet as the tenant's account; each object gives a row of the named columns. */
    public static ArrayList<Hashtable<String, Object>> runAzureADCmdlet(Properties tenantDetails, String cmdlet, String[] columns) throws Exception
    {
        requireLibrary();
        return RunAzureADCmdlet(tenantDetails, cmdlet, columns);
    }

    /** Reads the tenant's audit log by the command; the rows go to the event tables natively. */
    public static void getAzureLogs(Properties tenantDetails, String command, String[] columns) throws Exception
    {
        requireLibrary();
        GetAzureLogs(tenantDetails, command, columns);
    }

    private static void requireLibrary() throws Exception
    {
        loadManagedDll();
        if (!manageddllLoaded)
        {
            throw new Exception("The managed library " + LIBRARY_NAME + " is not available on this host");
        }
    }

    private static native boolean IsAzureADModuleInstalled();

    private static native String IsValidCredential(Properties tenantDetails);

    private static native void ExecutePSCommand(String command);

    private static native ArrayList<Hashtable<String, Object>> RunAzureADCmdlet(Properties tenantDetails, String cmdlet, String[] columns);

    private static native void GetAzureLogs(Properties tenantDetails, String command, String[] columns);
}
