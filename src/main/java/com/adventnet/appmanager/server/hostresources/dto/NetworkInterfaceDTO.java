/*
 * Mutable holder for one interface's values: a collector fills it through the setters, and
 * HostNetworkInterfaceUtil.persistNetworkInterface reads every getter to write one
 * AM_HOST_NETINTERFACE_DATA row, with nothing checked or converted on the way.
 */
package com.adventnet.appmanager.server.hostresources.dto;

/**
 * One network interface of a host as collected: name, UP/DOWN status, speed and the received and
 * transmitted counters (-1 where unknown).
 */
public class NetworkInterfaceDTO
{
    private String interfaceName;
    /**
     * persistNetworkInterface compares this exactly with "UP", so any other value, including null
     * or lower case "up", stores the interface as down and adds it to the errors.
     */
    private String status;
    private long speed;
    /**
     * Counters left unset read 0, not -1, so a collector must set -1 itself for an unknown value.
     */
    private long receivedPackets;
    private long receivedBytes;
    private long receivedErrors;
    private long transmittedPackets;
    private long transmittedBytes;
    private long transmittedErrors;

    public String getInterfaceName() { return interfaceName; }
    public void setInterfaceName(String interfaceName) { this.interfaceName = interfaceName; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public long getSpeed() { return speed; }
    public void setSpeed(long speed) { this.speed = speed; }
    public long getReceivedPackets() { return receivedPackets; }
    public void setReceivedPackets(long receivedPackets) { this.receivedPackets = receivedPackets; }
    public long getReceivedBytes() { return receivedBytes; }
    public void setReceivedBytes(long receivedBytes) { this.receivedBytes = receivedBytes; }
    public long getReceivedErrors() { return receivedErrors; }
    public void setReceivedErrors(long receivedErrors) { this.receivedErrors = receivedErrors; }
    public long getTransmittedPackets() { return transmittedPackets; }
    public void setTransmittedPackets(long transmittedPackets) { this.transmittedPackets = transmittedPackets; }
    public long getTransmittedBytes() { return transmittedBytes; }
    public void setTransmittedBytes(long transmittedBytes) { this.transmittedBytes = transmittedBytes; }
    public long getTransmittedErrors() { return transmittedErrors; }
    public void setTransmittedErrors(long transmittedErrors) { this.transmittedErrors = transmittedErrors; }
}
