package com.adventnet.sym.adsm.common.server.layout.component;

import org.json.JSONObject;

/** The mailbox server of a new user's mailbox, with the store picked on it ("mailboxStore"). */
public class FcMailBoxServer extends FcValueComponent
{
	/** The store picked with the server; null when none was. */
	public FcMailBoxStoreWithPerm getFcMailBoxStore()
	{
		if (!data.has("mailboxStore"))
		{
			return null;
		}
		FcMailBoxStoreWithPerm store = new FcMailBoxStoreWithPerm();
		store.init(new JSONObject().put("value", data.get("mailboxStore")));
		return store;
	}

	/** Gives the store field the store picked with the server, when one was. */
	public void fillMailboxStoreValues(FcMailBoxStoreWithPerm storeComponent)
	{
		FcMailBoxStoreWithPerm picked = getFcMailBoxStore();
		if (picked != null)
		{
			storeComponent.values = picked.getValues();
		}
	}
}
