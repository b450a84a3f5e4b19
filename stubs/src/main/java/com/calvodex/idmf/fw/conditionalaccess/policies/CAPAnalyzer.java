// Stands in for com.calvodex.idmf.fw.conditionalaccess.policies.CAPAnalyzer (outside code): only the members that the callers in src/main/java use.
package com.calvodex.idmf.fw.conditionalaccess.policies;

public class CAPAnalyzer {
}
