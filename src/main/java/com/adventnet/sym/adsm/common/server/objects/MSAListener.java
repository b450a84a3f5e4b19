/*
 * An ObjectListener whose fetch step passes the domain, login, distinguished name, attributes and
 * listener to ADHandler.getUsers. Its attribute-list check does nothing, so any list is passed on
 * unchanged.
 */
package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.model.NativeListener;

import java.util.ArrayList;

public class MSAListener extends ObjectListener{
	/*
	 * Intentionally kept as blank.
	*/
	@Override
	protected void checkAttributeList(ArrayList attributeList) {
	}
	
	@Override
	protected void doAction(String domainName, Long loginId, String  distinguishedName, ArrayList<String> attributeList, boolean allMembers, NativeListener listener) throws Exception {
		ADHandler.getUsers(domainName, loginId, distinguishedName, attributeList, listener, 0);
	}
}
