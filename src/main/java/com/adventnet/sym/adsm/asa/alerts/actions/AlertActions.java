/*
 * Defines the contract for one way of delivering an alert: an implementation acts on a
 * notification for an alert profile, given resource ids and account ids. It also provides a shared
 * logger and the resource bundle that implementations use to localise message text.
 */
package com.adventnet.sym.adsm.asa.alerts.actions;

import com.adventnet.sym.adsm.asa.alerts.ASAAlertProfile;
import com.adventnet.sym.adsm.asa.alerts.AlertNotification;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public interface AlertActions {
    Logger LOGGER = Logger.getLogger(AlertActions.class.getName());
    AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    public void processAction(AlertNotification alertNotification, ASAAlertProfile alertProfile, ArrayList<Long> resources, List<Long> accountId);
}
