/*
 * Reacts to integration changes by moving devices back to local and re-ranking product rows. On
 * removal, devices are converted with convertDevicesToLocal(true). Before an update they are
 * converted with false unless the NOTIFY_CONNECTION_CHANGE product parameter is true. After an
 * update, one product list is marked primary and the other as custom apps in ADSProducts. Both
 * pre-hooks always return true.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.sym.adsm.common.server.InheritedHostHandler;
import com.calvodex.ads.fw.integration.IntegrationChangeListener;
import com.calvodex.ads.fw.license.LicenseConstants;
import com.calvodex.ads.fw.util.CommonUtil;

public class IntegrationChangeListenerImpl implements IntegrationChangeListener, LicenseConstants{

    public void postRemove() {
    	InheritedHostHandler.convertDevicesToLocal(true);
    }

    public void postUpdate() {
        try {
            String[] ad360Products = new String[]{"CalvoDex AD360","CalvoDex ADManager Plus","CalvoDex ADSelfService Plus","CalvoDex Exchange Reporter Plus"};
            String[] log360Products = new String[]{"CalvoDex Log360","CalvoDex EventLog Analyzer","CalvoDex Office365 Manager Plus","CalvoDex Exchange Reporter Plus"};
            String[] primaryProducts = null;
            String[] secondaryProducts = null;
            // The first integration check takes precedence when both products are integrated; with
            // neither, no rows change.
            if(CommonUtil.isProductIntegrated("CalvoDex AD360")) {
                primaryProducts = ad360Products;
                secondaryProducts = log360Products;
            } else if(CommonUtil.isProductIntegrated("CalvoDex Log360")) {
                primaryProducts = log360Products;
                secondaryProducts = ad360Products;
            }
            if(primaryProducts != null) {
                UpdateQueryImpl disableQuery = new UpdateQueryImpl("ADSProducts");
                // Secondary rows are cleared first and primary rows set second, so a name present
                // in both lists ends up primary.
                Criteria disablecriteria = new Criteria(Column.getColumn("ADSProducts", "PRODUCT_NAME"), secondaryProducts, 8);
                disableQuery.setUpdateColumn("IS_PRIMARY_PRODUCT", false);
                disableQuery.setUpdateColumn("IS_CUSTOM_APP", true);
                disableQuery.setCriteria(disablecriteria);
                CommonUtil.getPersistenceLite().update(disableQuery);

                UpdateQueryImpl enableQuery = new UpdateQueryImpl("ADSProducts");
                Criteria criteria=new Criteria(Column.getColumn("ADSProducts", "PRODUCT_NAME"), primaryProducts, 8);
                enableQuery.setUpdateColumn("IS_PRIMARY_PRODUCT", true);
                enableQuery.setUpdateColumn("IS_CUSTOM_APP", false);
                enableQuery.setCriteria(criteria);
                CommonUtil.getPersistenceLite().update(enableQuery);
            }
        } catch (Exception e) {
        	// Failures are only printed; if the second update fails, the first one stays applied.
        	e.printStackTrace();
        }
    }

    public boolean preRemove() {
        return true;
    }

    public boolean preUpdate() {
    	String isConnectionChangeRequest = CommonUtil.getProductParamValue("NOTIFY_CONNECTION_CHANGE");
    	// Any value other than true, including a missing one, triggers the conversion before the
    	// update.
    	if(!"true".equalsIgnoreCase(isConnectionChangeRequest)) {
    		InheritedHostHandler.convertDevicesToLocal(false);
    	}
        return true;
    }

}
