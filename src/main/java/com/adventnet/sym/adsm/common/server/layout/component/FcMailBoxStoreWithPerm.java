package com.adventnet.sym.adsm.common.server.layout.component;

/** The mailbox store a new user's mailbox is made in. */
public class FcMailBoxStoreWithPerm extends FcValueComponent
{
}
