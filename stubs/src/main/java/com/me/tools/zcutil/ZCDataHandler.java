/* Stand-in for the framework interface com.me.tools.zcutil.ZCDataHandler: supplies the usage data that the usage
   tracker uploads. */
package com.me.tools.zcutil;

import java.util.Properties;

public interface ZCDataHandler {

    void uploadData();

    void uploadODData(long timeInDays);

    Properties getInstallationDetails();
}
