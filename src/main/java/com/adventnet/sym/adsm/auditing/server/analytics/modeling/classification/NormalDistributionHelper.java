package com.adventnet.sym.adsm.auditing.server.analytics.modeling.classification;

import java.util.ArrayList;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.json.JSONObject;

/**
 * This class's objective is to compute the mean and Standard Deviation of a set of given inputs
 * 
 */

public class NormalDistributionHelper {

	private static volatile NormalDistributionHelper instance = null;

	public static NormalDistributionHelper getInstance() {
		if (instance == null) {
			synchronized (NormalDistributionHelper.class) {
				if (instance == null) {
					instance = new NormalDistributionHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 
	 * @param seriesData
	 *            - list of Long values
	 * @return the mean and standard deviation in the form of a JSONObject
	 */
	public JSONObject calculateMeanAndSDForInput(ArrayList seriesData) {
		DescriptiveStatistics stats = new DescriptiveStatistics();

		for (int i = 0; i < seriesData.size(); i++) {
			// Elements must be Long, or a ClassCastException is thrown. Values outside int range
			// are truncated.
			stats.addValue(((Long) seriesData.get(i)).intValue());
		}
		JSONObject meanSdJson = new JSONObject();
		// For empty input the mean is NaN, which JSONObject rejects, so an empty object is
		// returned.
		try {
			meanSdJson.put("mean", stats.getMean());
			meanSdJson.put("standardDeviation", stats.getStandardDeviation());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return meanSdJson;
	}

}
