/*
 * Contract for MDM device allocation. Callers can read allocated-device totals or per-key counts,
 * count managed items per customer under a query Criteria, and create, update or reset
 * allocations. It can also write device details into a PDF Document for a request. Every behaviour
 * belongs to the implementations.
 */
package com.me.dc.integration.mdm;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccessException;
import com.lowagie.text.Document;

import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

/**
 * *MDM utility class for controlling device allocation in mdm.
 *
 */

public interface MDMDeviceManagementUtil {

	/**
	 * The Optional lets a caller pass an id or leave it empty; how an empty value is counted is
	 * left to the implementation.
	 */
	int getTotalAllocatedDeviceCount(Optional<Long> optional);


    Map getAllocatedDeviceCount(Optional<Long> optional) throws DataAccessException;


    Map<Long,Integer> getManagedItemCount(Long customerId,Criteria criteria) throws QueryConstructionException, SQLException;


	String deviceLimitColumnName();


	/**
	 * Takes a primitive int, so a requested allocation can never be null.
	 */
	void addorUpdateDeviceAllocation(Long customerId,int deviceAllocatedRequested);


	void addDeviceDetailsOnPdf(Document pdfDoc, String agentName, HttpServletRequest request) throws Exception;


	void resetDeviceAllocation();
}
