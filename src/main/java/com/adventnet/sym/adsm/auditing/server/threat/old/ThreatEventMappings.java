/*
 * Builds, once when the class is loaded, a static map from each threat to the event codes that
 * feed it. Each getter returns a new list, so brute force and password spray have equal but
 * separate lists holding 4768 and 4625.
 */
package com.adventnet.sym.adsm.auditing.server.threat.old;

import java.util.ArrayList;
import java.util.HashMap;

public class ThreatEventMappings
{
	public static HashMap<Threat,ArrayList<Integer>> threatEvenetMappingMap=new HashMap<>();
	
	static {
		fillThreatEventMappingMap();
	}

	private static ArrayList<Integer> getDCShadowEvents()
	{
		ArrayList<Integer> dcShadowEvents=new ArrayList<>();
		dcShadowEvents.add(5136);
		dcShadowEvents.add(5141);
		return dcShadowEvents;
	}


	private static ArrayList<Integer> getBruteForceEvents()
	{
		ArrayList<Integer> bruteForceEvents=new ArrayList<>();
		bruteForceEvents.add(4768);
		bruteForceEvents.add(4625);
		return bruteForceEvents;
	}


	private static ArrayList<Integer> getPasswordSprayEvents()
	{
		ArrayList<Integer> passwordSprayEvents=new ArrayList<>();
		passwordSprayEvents.add(4768);
		passwordSprayEvents.add(4625);
		return passwordSprayEvents;
	}


	private static ArrayList<Integer> getGoldenTicketEvents()
	{
		ArrayList<Integer> goldenTicketEvents=new ArrayList<>();
		goldenTicketEvents.add(4769);
		goldenTicketEvents.add(4627);
		goldenTicketEvents.add(4624);
		return goldenTicketEvents;
	}


	private static void fillThreatEventMappingMap()
	{
		// PASS_THE_TICKET gets no entry, so a lookup for it returns null.
		threatEvenetMappingMap.put(Threat.DC_SHADOW,getDCShadowEvents());
		threatEvenetMappingMap.put(Threat.BRUTE_FORCE,getBruteForceEvents());
		threatEvenetMappingMap.put(Threat.PASSWORD_SPRAY,getPasswordSprayEvents());
		threatEvenetMappingMap.put(Threat.GOLDEN_OR_SILVER_TICKET,getGoldenTicketEvents());
	}
}
