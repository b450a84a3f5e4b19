// Stands in for the directory products' product data hook (com.calvodex.ads.fw.util.ProductDataProvider): what a product
// tells the framework about itself (browser title, its built-in accounts); products extend it.
package com.calvodex.ads.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.onpremise.resetpassword.ForcePasswordResetUtil;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDataProvider {

    /** Whether sign-in to the product is held back until the administrator completes the security actions. */
    public boolean isAccessRestricted(String loginName, String domainName) {
        return "true".equalsIgnoreCase(ForcePasswordResetUtil.getResetPasswordParamValue("ACCESS_TO_PRODUCT_DISABLED"));
    }

    public String getBrowserTitle(HttpServletRequest request) {
        return CommonUtil.getProductName();
    }

    /**
     * The product's own accounts (AaaLogin rows of the application domain): USER_NAME, LOGIN_ID, USER_ID and
     * FORCE_LOGIN_CHANGE_PASSWORD_ENABLED (product parameter FORCE_LOGIN_CHANGE_PASSWORD, on unless set to false).
     */
    public JSONArray getAllDefaultAccounts() throws Exception {
        JSONArray accounts = new JSONArray();
        boolean force = !"false".equalsIgnoreCase(CommonUtil.getProductParamValue("FORCE_LOGIN_CHANGE_PASSWORD"));
        DataObject logins = DataAccess.get("AaaLogin", new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), CommonUtil.getApplicationDomainName(), 0, false));
        Iterator rows = logins.getRows("AaaLogin");
        while (rows.hasNext()) {
            Row row = (Row) rows.next();
            accounts.put(new JSONObject().put("USER_NAME", row.get("NAME")).put("LOGIN_ID", row.get("LOGIN_ID"))
                    .put("USER_ID", row.get("USER_ID")).put("FORCE_LOGIN_CHANGE_PASSWORD_ENABLED", force));
        }
        return accounts;
    }
}
