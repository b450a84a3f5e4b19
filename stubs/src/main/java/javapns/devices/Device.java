// Stand-in for the JavaPNS library's javapns.devices.Device (no registry serves it): a push target.
package javapns.devices;

public interface Device
{
    String getToken();
}
