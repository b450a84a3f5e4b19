package com.adventnet.sym.adsm.common.server.layout;

import java.util.Arrays;
import java.util.List;

/** Ids of the rows of FcComponentDetails, FcLayoutFields and FcTemplateCategory that the form flow treats apart. */
public class FcExecuteActionConstants
{
	/** Group membership components: a rule's groups add to the user's or take their place (appendValue). */
	public static final Long MEMBEROF_COMPONENT_ID = 11L;
	public static final Long MEMBEROFWITHPG_COMPONENT_ID = 12L;
	public static final Long CONFIG_MEMBEROF_COMPONENT_ID = 13L;
	public static final Long CONFIG_MEMBEROFWITHPG_COMPONENT_ID = 14L;
	public static final Long O365_MEMBEROF_COMPONENT_ID = 15L;
	public static final List<Long> appendValueComponentIdsList = Arrays.asList(MEMBEROF_COMPONENT_ID, MEMBEROFWITHPG_COMPONENT_ID,
		CONFIG_MEMBEROF_COMPONENT_ID, CONFIG_MEMBEROFWITHPG_COMPONENT_ID, O365_MEMBEROF_COMPONENT_ID);

	/** The template category of user modification; the others create objects. */
	public static final Long userModificationTemplateCategoryId = 7L;
	/** The mailbox store field of user creation, filled with the mailbox server field (2038). */
	public static final Long CREATION_MAILBOX_STORE_FIELD_ID = 2039L;
}
