/*
 * Builds the readable sentence for file and share access audit rows, overriding the parent
 * listener's message step. The row-based getFormatMessage puts together the user, the outcome, the
 * access-type text and the object name. For one machine type it adds a target for move and rename
 * cases. For event 5143 it appends share property changes from the second getFormatMessage, which
 * compares old and new values in the raw event table.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.ntfs.FileAccessUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.Arrays;
import java.util.HashMap;

public final class FileIntegrityListener extends ObjectAccessListener {

	private static final AdventNetResourceBundle RB = ResourceBundleMgr
			.getInstance().getBundle();
	@Override
	protected String getFormatMessage(final Row row, int accessType,
			int eventType, final HashMap<String, Object> eventTbl) {
		final StringBuffer message = new StringBuffer().append(RB
				.getString("adap.ADMPObjects.display_text.User"));
		boolean isMoveEvent = false;
		message.append(" '").append((Object) row.get("USERNAME"));

		// Event type 16 adds the attempt phrase here and the failed word at the end; type 8 only
		// closes the quote; other types add neither.
		if (eventType == 16) {
			message.append(RB.getString("adap.ObjectAccessListener.s_attempt_to"));
		} else if (eventType == 8) {
			message.append("' ");
		}

		// A move is assumed only for machine type 16384 with access type 6, and then takes its
		// target from NEW_UNC_NAME below.
		if (MachineTypeUtil.checkMachineTypeExists((Long) eventTbl.get("MachineType"),Arrays.asList(new Long[] { 16384l }))&& (accessType == 6)) {
			isMoveEvent = true;
		}

		message.append(FileAccessUtil.getAccessTypeString(accessType, eventType));
		message.append(" " + RB.getString("adap.ObjectAccessListener.file_folder"));
		message.append((Object) row.get("OBJECT_NAME"));
		message.append("'");

		if (isMoveEvent && eventTbl.get("NEW_UNC_NAME") != null) {
			message.append(" " + RB.getString("adap.common.event.message.text.to") + " ");
			message.append("'").append((String) eventTbl.get("NEW_UNC_NAME"));
			message.append("'");
		}
		// For the same machine type, access type 14 with a "New FileName" entry appends
		// FILE_LOCATION followed by the new name as the target.
		if(MachineTypeUtil.checkMachineTypeExists((Long) eventTbl.get("MachineType"),Arrays.asList(new Long[] { 16384l }))&&(accessType ==14)&&(eventTbl.get("New FileName")!=null)){
			message.append(" " + RB.getString("adap.common.event.message.text.to") + " ");
			message.append("'").append((String) row.get("FILE_LOCATION"));
			message.append((String) eventTbl.get("New FileName"));
			message.append("'");
		}
		if (eventType == 16) {
			message.append(" " + RB.getString("adap.ObjectAccessListener.failed"));
		}

		message.append(".");

		final Integer eventNumber = (Integer) row.get("EVENT_NUMBER");
		// Only event 5143 gets share property details after the closing period.
		if (eventNumber == 5143) {
			message.append(getFormatMessage(eventTbl));
		}
		return message.toString();
	}

	/**
	 * Lists changed share properties as " , label : value" pairs and returns an empty string when
	 * nothing changed or for machine types 256, 524288 and 131072. MachineType and each compared
	 * old entry must be present, since they are unboxed or have equals called on them.
	 */
	protected String getFormatMessage(final HashMap<String, Object> eventTbl) {
		final StringBuffer sb = new StringBuffer();

		final long machineType = (Long) eventTbl.get("MachineType");
		if ((MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(new Long[] { 256l, 524288l, 131072l })))) {
			return sb.toString();
		}

		if (!((String) eventTbl.get("Old Remark")).equals((String) eventTbl.get("New Remark"))) {
			sb.append(" , ").append(RB.getString("adap.ObjectAccessListener.Old_Remark")).append(" : ").
			   append((String) eventTbl.get("Old Remark")).append(" , ").append(RB.getString("adap.ObjectAccessListener.New_Remark")).append(" : ").append((String) eventTbl.get("New Remark"));
		}
		if (!((String) eventTbl.get("Old MaxUsers")).equals((String) eventTbl.get("New Maxusers")))
		{
			// Long.decode accepts hex or decimal text and the result prints in decimal, so "0x10"
			// shows as 16; an old value of "0xffffffff" shows the all-users text instead.
			sb
			  .append(" , ").append(RB.getString("adap.ObjectAccessListener.Old_Maxusers")).append(" : ").append(((String) eventTbl.get("Old MaxUsers")).equals("0xffffffff") ? RB.getString("adap.FileIntegrityListener.All_Users") : Long.toString(Long.decode((String) eventTbl.get("Old MaxUsers"))))
			  .append(" , ")
			  .append(RB.getString("adap.ObjectAccessListener.New_MaxUsers"))
			  .append(" : ")
			  .append(Long.toString(Long.decode((String) eventTbl.get("New Maxusers"))));
		}
		
		
		
		if (!((String) eventTbl.get("Old ShareFlags")).equals( (String) eventTbl.get("New ShareFlags"))) {
			sb.append(" , ")
			  .append(RB.getString("adap.ObjectAccessListener.Old_ShareFlags"))
			  .append(" : ")
			  .append(Long.toString(Long.decode((String) eventTbl.get("Old ShareFlags"))))
			  .append(" , ")
			  .append(RB.getString("adap.ObjectAccessListener.New_ShareFlags"))
			  .append(" : ")
			  .append(Long.toString(Long.decode((String) eventTbl.get("New ShareFlags"))));
		}
		return sb.toString();
	}
	}
