/*
 * Starts the partition scheduler and keeps partition maintenance running on a weekly cycle.
 * initPartitionProcess creates and starts the scheduler named "DBPartitionScheduler", runs
 * maintenance at once and queues a one-time table partition initializer.
 * schedulePartitionMaintenance looks that scheduler up by the same name and queues a
 * PartitionsMaintenanceProcess for the next Saturday at 02:30. Each run of that job does
 * maintenance, then cleanup, then schedules itself again, so the cycle goes on while runs finish.
 */
package com.adventnet.appmanager.server.partitionframework.schedule;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.partitionframework.cleanup.PartitionsCleanerFactory;
import com.adventnet.appmanager.server.partitionframework.initialization.AMTablePartitionInitializationFactory;
import com.adventnet.appmanager.server.partitionframework.maintenance.PartitionsMaintenanceFactory;
import com.adventnet.management.scheduler.Scheduler;

import java.util.Calendar;

public class PartitionProcessScheduleHelper {

	public static void initPartitionProcess() {
		// Starts the partition scheduler, runs the partition maintenance once and schedules
		// a one time job for AMTablePartitionInitializer after a delay, so that the system
		// can be given some time to get started.
		try {
			String schedulerName = "DBPartitionScheduler";
			Scheduler dbPartitionScheduler = Scheduler.createScheduler(schedulerName);
			dbPartitionScheduler.start();
			PartitionsMaintenanceFactory.getPartitionMaintenanceManager().initiateMaintenance();
			// 20 * 60 * 1000 is 1,200,000 ms, so the initializer runs 20 minutes after this call.
			dbPartitionScheduler.scheduleTask(AMTablePartitionInitializationFactory.getAMTablePartitionInitializer(), System.currentTimeMillis() + 20 * 60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void schedulePartitionMaintenance() {
		try {
			Runnable partitionMaintenanceProcess = new PartitionsMaintenanceProcess();
			Scheduler.getScheduler("DBPartitionScheduler").scheduleTask(partitionMaintenanceProcess, getNextScheduleTime().getTimeInMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Calendar getNextScheduleTime() {
		Calendar now = Calendar.getInstance();
		Calendar nextScheduleTime = (Calendar) now.clone();

		nextScheduleTime.set(Calendar.HOUR_OF_DAY, 2);
		nextScheduleTime.set(Calendar.MINUTE, 30);
		nextScheduleTime.set(Calendar.SECOND, 0);
		nextScheduleTime.set(Calendar.MILLISECOND, 0);
		int currentDayOfWeek = now.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so this is 0 to 6; on a Wednesday (4)
		// it gives 3.
		int daysUntilSaturday = Calendar.SATURDAY - currentDayOfWeek;

		// On Saturday at or after 02:30 the run moves a week ahead; before 02:30 it stays today.
		if (daysUntilSaturday == 0 && !now.before(nextScheduleTime)) {
			daysUntilSaturday = 7;
		}

		// Adding to DAY_OF_YEAR rolls month and year as needed, e.g. from Thursday 30 December to
		// Saturday 1 January.
		nextScheduleTime.add(Calendar.DAY_OF_YEAR, daysUntilSaturday);
		AMLog.debug("Scheduled the partition maintenance process for " + nextScheduleTime.getTime());
		return nextScheduleTime;
	}

	private class PartitionsMaintenanceProcess implements Runnable {

		public void run() {
			PartitionsMaintenanceFactory.getPartitionMaintenanceManager().initiateMaintenance();
			PartitionsCleanerFactory.getPartitionsCleaner().initiatePartitionsCleanup();
			// This queues the next run rather than looping, so a throw in either step above ends
			// the cycle.
			schedulePartitionMaintenance();	// To keep the process alive.
		}

	}

}
