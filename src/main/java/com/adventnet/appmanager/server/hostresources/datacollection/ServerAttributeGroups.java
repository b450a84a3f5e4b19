/*
 * Named groups of server monitor attributes, each constant holding the names that belong together,
 * such as memory, CPU, disk, network, NTP and hardware status. The names are either plain labels
 * or dotted am.webclient message keys, and they are kept exactly as written. Callers read a
 * group's names through getAttributeNames.
 */
package com.adventnet.appmanager.server.hostresources.datacollection;

public enum ServerAttributeGroups {
    
    /**
     * Memory figures in megabytes; the percentage forms are in the next group.
     */
    MEMORY_UTILIZATION_MB(new String[]{"Free RAM", "Free swap memory", "Total used memory"}),
    MEMORY_UTILIZATION_PERCENT(new String[]{"Swap Memory Utilization", "Physical Memory Utilization", "Total used memory percentage"}),
    MEMORY_UTILIZATION_EXTENDED(new String[]{"Active memory","Active anonymous memory","Active files memory","Anonymous huge pages memory","Anonymous pages memory","Cached memory","Commit limit memory","Committed memory","Unevictable memory","Unreclaimable memory"}),
    CPU_CORE_UTILIZATION(new String[]{"CPU Utilization", "CpuCoreIdleTime","CpuCoreIntrsPerSec","CpuCoreStealTime","CpuCoreSystemTime","CpuCoreUserTime","CpuCoreWaitTime"}),
    NETWORK_STATE(new String[]{"State ESTABLISHED", "State FIN_WAIT1", "State FIN_WAIT2", "State LISTEN", "State TIME_WAIT"}),
    DISK_IO_STATS(new String[]{"% Busy Time", "am.webclient.server.diskio.latency", "am.webclient.server.diskio.readwait", "am.webclient.server.diskio.writewait", "Avg. Queue Length", "ReadsPerSecond", "TransfersPerSecond", "WritesPerSecond"}),
    
    /**
     * Load averages over 1, 5 and 15 minutes; AVERAGE_LOAD holds the per-core forms of the same
     * three windows.
     */
    SYSTEM_LOAD(new String[]{"Load average in 1 minute", "Load average in 5 minutes", "Load average in 15 minutes"}),
    AVERAGE_LOAD(new String[]{"Average load per core in 1 minute", "Average load per core in 5 minutes", "Average load per core in 15 minutes"}),
    /**
     * There are separate interface groups for AIX, Linux and SUN, each with its own names.
     */
    NETWORK_INTERFACE_UTILIZATION_AIX(new String[]{"am.webclient.server.aix.input.discards", "am.webclient.server.aix.input.errors", "am.webclient.server.aix.output.discards", "am.webclient.server.aix.output.errors", "am.webclient.server.aix.output.queue.length"}),
    NETWORK_INTERFACE_LINUX(new String[]{"Input Traffic", "Input Utilization", "Output Traffic", "Ouput Utilization", "Interface Status"}),
    CPU_UTILIZATION(new String[]{"Run Queue", "User Time", "System Time", "BlockedProcess", "InterruptsPerSec", "WaitTime", "Idle Time", "StealTime"}),
    DISK_UTILIZATION_AGGREGATED(new String[]{"Disk Utilization(%)", "Disk Utilization(MB)", "Free Disk Space", "Free Disk SpaceMB"}),
    NTP_STATUS(new String[]{"am.webclient.common.server.ntp.status", "am.webclient.common.server.ntp.stratum", "am.webclient.common.server.ntp.timecorrect.unit", "am.webclient.common.server.time.difference"}),
    DISK_UTILIZATION(new String[]{"Total Disk FreeSpace(%)", "Total Disk FreeSpace(MB)", "Total Disk Space", "Total Disk Utilization(%)", "Total Disk Utilization(MB)"}),
    INODE_USAGE(new String[]{"am.webclient.diskinode.totalfreeinodes", "am.webclient.diskinode.totalfreeinodesper", "am.webclient.diskinode.totalinodes", "am.webclient.diskinode.totalusedinodes", "am.webclient.diskinode.totalusedinodesper"}),
    KERNEL_STATISTICS(new String[]{"am.webclient.server.linux.kernel.contextswitches", "am.webclient.server.linux.kernel.majorpagefaults"}),
    SYSTEM_UPTIME(new String[]{"Server Uptime"}),
    TIME_DIFFERENCE(new String[]{"Time Difference"}),
    CPU_CORE_COUNT(new String[]{"CPU core count"}),
    LINUXPROCESSCOUNT(new String[]{"Process Count", "Zombie Process Count", "Thread Count"}),
    VIRTUAL_MACHINE_STATS(new String[]{"am.webclient.server.memory.computational"}),
    VCPU_ENT_CAPACITY(new String[]{"Entitled processor cores", "vCPU"}),
    CPU_ENTITLEMENT_USAGE(new String[]{"Utilization in CPU cores", "Entitled CPU utilization"}),
    PAGE_SPACE(new String[]{"SIZEINMB", "USEDINPER", "FREEINPER", "USEDINMB", "FREEINMB"}),
    FIBRE_CHANNEL_STATUS(new String[]{"FCSSTATUS","FSCSILINKSTATUS"}),
    DISK_ERRORS(new String[]{"Soft Errors","Hard Errors","Transport Errors","Over All Errors"}),
    /**
     * IP_ADDRESS_STATUS, IPMP_GROUP_STATUS and HBA_PORT_STATUS each hold the single name State, so
     * a name alone does not identify its group.
     */
    IP_ADDRESS_STATUS(new String[]{"State"}),
    IPMP_GROUP_STATUS(new String[]{"State"}),
    HBA_PORT_STATUS(new String[]{"State"}),
    MULTIPATHING_STATUS(new String[]{"Total Path Count","Operational Path Count"}),
    /**
     * Used appears twice, so the array has four entries for three distinct names.
     */
    ZPOOL_STATUS(new String[]{"Free","Used","Status","Used"}),
    NETWORK_INTERFACE_UTILIZATION_SUN(new String[]{"Packets received", "Packets Transmitted", "Interface Status", "Input Errors", "Output Errors"}),
    SERVICE_FAULT_STATUS(new String[]{"fault status"}),
    SYSTEM_FAULT_STATUS(new String[]{"system fault status","system suspect status","location"}),
    CHASSIS_STATUS(new String[]{"System Power","Power Overload","Power Interlock","Main Power Fault","Power Control Fault","Power Restore Policy","Last Power Event","Chassis Intrusion","Front-Panel Lockout","Drive Fault","Cooling/Fan Fault"}),
    SENSOR_STATUS(new String[]{"Current Sensor Status", "Temperature Sensor Status", "Voltage Sensor Status", "LEDs Sensor Status", "Fan Sensor Status"}),
    MAILQ_LENGTH(new String[]{"Mail Queue Length"});

    /**
     * Not final, and since each enum constant is a single instance, its value is shared across the
     * whole JVM.
     */
    private String[] attributeNames;

    ServerAttributeGroups(String[] attributeNames) {
        this.attributeNames = attributeNames;
    }

    /**
     * Returns the stored array itself, so changing its elements changes the group for every user
     * of the constant.
     */
    public String[] getAttributeNames() {
        return attributeNames;
    }
    
    /**
     * Replaces this constant's names for every user in the JVM from then on.
     */
    public void setAttributeNames(String[] attributeNames) {
        this.attributeNames = attributeNames;
    }
    
}
