/*
 * Finds the usual daily activity window from hour-of-day values. getGeneralActivityTime groups the
 * values into four one-dimensional k-means++ clusters and keeps the centers of clusters holding
 * more than a thirtieth of the data. getActivityTimeFromCentroids takes the largest gap between
 * neighbouring centers on a 24-hour circle as the idle period, then widens the window hour by hour
 * while nearby hours stay busy. changeTime supplies the wrap-around hour steps both rely on.
 */
package com.adventnet.sym.adsm.auditing.server.analytics.modeling.classification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.math3.ml.clustering.CentroidCluster;
import org.apache.commons.math3.ml.clustering.DoublePoint;
import org.apache.commons.math3.ml.clustering.KMeansPlusPlusClusterer;
import org.apache.commons.math3.ml.clustering.MultiKMeansPlusPlusClusterer;
import org.json.JSONObject;

/**
 * This class's objective is to compute clusters that have n number of centroids and return the
 * centroids only if they exist above a threshold limit
 */
public class KMeansHelper {

	private static Logger logger = Logger.getLogger("AnalyticsLogger");
	/**
	 * Volatile so the double-checked locking in getInstance cannot publish a partly built instance
	 * to another thread.
	 */
	private static volatile KMeansHelper instance = null;

	public static KMeansHelper getInstance() {
		if (instance == null) {
			synchronized (KMeansHelper.class) {
				if (instance == null) {
					instance = new KMeansHelper();
				}
			}
		}
		return instance;
	}

	public JSONObject getGeneralActivityTime(ArrayList<Double> data) {
		final KMeansPlusPlusClusterer<DoublePoint> kMeans = new KMeansPlusPlusClusterer<>(4, 50);
		// Each trial uses 4 clusters and at most 50 iterations; 10 trials run and the best one by
		// the library's default evaluator is kept.
		final MultiKMeansPlusPlusClusterer<DoublePoint> multiKMeans = new MultiKMeansPlusPlusClusterer<>(kMeans, 10);
		List<DoublePoint> points = new ArrayList<>();

		for (int j = 0; j < data.size(); j++) {
			points.add(new DoublePoint(new double[] { data.get(j) }));
		}

		List<CentroidCluster<DoublePoint>> clusters = new ArrayList<CentroidCluster<DoublePoint>>();
		clusters = multiKMeans.cluster(points);
		int dataSize = data.size();
		// Integer division: 90 values give minSize 3, so only clusters of 4 or more points count;
		// below 30 values minSize is 0 and any non-empty cluster counts.
		int minSize = dataSize / 30;
		ArrayList<Double> clusterCentroids = new ArrayList<>();
		for (CentroidCluster<DoublePoint> cl : clusters) {
			int clusterSize = cl.getPoints().size();
			if (clusterSize > minSize) {
				// A one-point center prints as "[9.5]"; the brackets are cut off to parse its one
				// coordinate.
				String temp = cl.getCenter().toString();
				clusterCentroids.add(Double.parseDouble(temp.substring(1, temp.length() - 1)));
			}
		}
		return getActivityTimeFromCentroids(data, clusterCentroids);
	}

	public JSONObject getActivityTimeFromCentroids(ArrayList<Double> data, ArrayList<Double> clusterCentroids) {
		// Needs at least one centroid, or get(maxGapStart) below throws IndexOutOfBoundsException;
		// the caller's list is sorted in place.
		Collections.sort(clusterCentroids);
		Boolean fullNormal = false;
		// getting maximum distance
		double maxDistance = 0;
		int maxGapEnd = 0;
		int maxGapStart = 0;
		int dataSize = data.size();
		// The last centroid pairs with the first plus 24, so the circle closes. For example, 9.2,
		// 11.5, 14.8 and 17.6 give gaps 2.3, 3.3, 2.8 and 15.6, so the idle gap runs from 17.6
		// across midnight.
		for (int j = 0; j < clusterCentroids.size(); j++) {
			double distance = 0;
			if (j == clusterCentroids.size() - 1) {
				distance = clusterCentroids.get(0) + 24 - clusterCentroids.get(j);
				if (distance > maxDistance) {
					maxDistance = distance;
					maxGapEnd = j;
					maxGapStart = 0;
				}
			} else {
				distance = clusterCentroids.get(j + 1) - clusterCentroids.get(j);
				if (distance > maxDistance) {
					maxDistance = distance;
					maxGapEnd = j;
					maxGapStart = j + 1;
				}
			}
		}
		// The centroid after the gap starts activity and the one before it ends it; in the example
		// that gives floor(9.2)=9 and round(17.6)=18, widened to 8 and 19.
		int startTime = (int) Math.floor(clusterCentroids.get(maxGapStart));
		int endTime = (int) Math.round(clusterCentroids.get(maxGapEnd));

		// widening the start and end time by one hour
		startTime = KMeansHelper.changeTime(startTime, "--", 1);
		endTime = KMeansHelper.changeTime(endTime, "++", 1);

		double startingFreq = 0;
		double endingFreq = 0;
		// smoothening the start time
		do {
			// Steps back an hour and counts values at that hour and the next one. With 300 values,
			// 12 hits give 300/12=25, so the loop goes on; 9 hits give 33, so it stops.
			startTime = KMeansHelper.changeTime(startTime, "--", 1);
			int occurrences = Collections.frequency(data, (double) startTime);
			occurrences += Collections.frequency(data, (double) KMeansHelper.changeTime(startTime, "++", 1));
			if (startTime == endTime) {
				fullNormal = true;
				break;
			}
			// Zero hits would divide by zero, so an empty pair of hours ends the widening.
			if (occurrences <= 0) {
				break;
			}
			startingFreq = dataSize / occurrences;
		} while (startingFreq <= 30);

		// Undoes the final step, which landed on the sparse or empty hour.
		startTime = KMeansHelper.changeTime(startTime, "++", 1);
		// smoothening the end time
		do {
			endTime = KMeansHelper.changeTime(endTime, "++", 1);
			int occurrences = Collections.frequency(data, (double) endTime);
			occurrences += Collections.frequency(data, (double) KMeansHelper.changeTime(endTime, "--", 1));
			if (startTime == endTime) {
				fullNormal = true;
				break;
			}
			if (occurrences <= 0) {
				break;
			}
			endingFreq = dataSize / occurrences;
		} while (endingFreq <= 30);
		endTime = KMeansHelper.changeTime(endTime, "--", 1);

		JSONObject outputJson = new JSONObject();
		if (fullNormal) {
			startTime = 0;
			endTime = 23;
		}
		try {
			outputJson.put("startTime", startTime);
			// The reported end is one hour past the last busy hour, so the whole-day case reports
			// 0 to 0.
			outputJson.put("endTime", changeTime(endTime, "++", 1));
		} catch (Exception e) {
			e.printStackTrace();

		}
		return outputJson;
	}

	/**
	 * Only "++" and "--" move the hour; any other operator returns it unchanged. Only exactly 23
	 * and 0 wrap, so this is modulo-24 arithmetic for step 1, the step every call here passes.
	 */
	public static int changeTime(int startTime, String operator, int step) {
		int finalValue = startTime;
		if (operator.equals("++")) {
			if (startTime == 23) {
				finalValue = 0;
			} else {
				finalValue = startTime + step;
			}
		} else if (operator.equals("--")) {
			if (startTime == 0) {
				finalValue = 23;
			} else {
				finalValue = startTime - step;
			}
		}
		return finalValue;
	}
}
