/*
 * Callbacks for remote office additions, modifications and deletions, each receiving a
 * RemoteOfficeEvent.
 */
package com.me.dc.som.core.remoteoffice;

public interface RemoteOfficeListener {
    public void remoteOfficeAdded(RemoteOfficeEvent remoteOfficeEvent);

    public void remoteOfficeModified(RemoteOfficeEvent remoteOfficeEvent);

    public void remoteOfficeDeleted(RemoteOfficeEvent remoteOfficeEvent);
}
