// Stands in for the identity framework's conditional-access check (com.calvodex.idmf.fw.conditionalaccess.policies.CAPAnalyzer): the rules
// of a feature are rows of IDMConditionalAccessRule (RULE_NAME, FEATURE, ALLOWED_IP_REGEX, ENABLED); with enabled rules
// for the feature, the request's client address must match one of them. Without rules access is not restricted.
package com.calvodex.idmf.fw.conditionalaccess.policies;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.idmf.fw.util.IDMThreadLocal;
import java.util.Iterator;
import javax.servlet.http.HttpServletRequest;

public class CAPAnalyzer {
    private final String feature;

    public CAPAnalyzer(String feature) {
        this.feature = feature;
    }

    /** Rules that cannot be read fail the check with an unchecked exception (NTLMAuthFilter hands it to the container). */
    public ConditionalAccessSpecifier getAccessToken() {
        try {
            return analyze();
        } catch (Exception e) {
            throw new IllegalStateException("Conditional access rules cannot be read", e);
        }
    }

    private ConditionalAccessSpecifier analyze() throws Exception {
        DataObject d = DataAccess.get("IDMConditionalAccessRule", new Criteria(Column.getColumn("IDMConditionalAccessRule", "FEATURE"), feature, 0)
                .and(new Criteria(Column.getColumn("IDMConditionalAccessRule", "ENABLED"), true, 0)));
        if (d.isEmpty()) {
            return new ConditionalAccessSpecifier(true, null);
        }
        HttpServletRequest request = IDMThreadLocal.getRequest();
        String ip = request == null ? null : request.getRemoteAddr();
        Iterator<?> it = d.getRows("IDMConditionalAccessRule");
        String last = null;
        while (it.hasNext()) {
            Row r = (Row) it.next();
            last = (String) r.get("RULE_NAME");
            Object regex = r.get("ALLOWED_IP_REGEX");
            if (ip != null && regex != null && ip.matches(regex.toString())) {
                return new ConditionalAccessSpecifier(true, last);
            }
        }
        CAPUtil.setDenyingRule(last);
        return new ConditionalAccessSpecifier(false, last);
    }

    public boolean checkPermission() throws Exception {
        return getAccessToken().checkPermission();
    }
}
