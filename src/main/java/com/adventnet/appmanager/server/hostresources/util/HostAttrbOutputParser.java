package com.adventnet.appmanager.server.hostresources.util;

/** Names used when a host's collected output is parsed. */
public class HostAttrbOutputParser
{
    /** Between a CPU core's prefix and its number ("CPU_0"). */
    public static final String cpuCoreSeparator = "_";//No I18N
    /** A CPU core's attributes: its usage, user, system and wait time, and idle time (100 less usage when not reported). */
    public static final String[] cpuCoreAttributes = {"CpuCoreUsage", "CpuCoreUserTime", "CpuCoreSystemTime", "CpuCoreWaitTime", "CpuCoreIdleTime"};//No I18N
}
