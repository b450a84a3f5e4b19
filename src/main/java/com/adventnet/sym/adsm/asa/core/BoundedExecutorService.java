/*
 * Runs tasks on a fixed thread pool while capping how many may be in flight at once. A semaphore
 * holds as many permits as the thread count plus the queue limit, and each submit or execute takes
 * a permit before handing the task to the pool. The permit is given back when the wrapped task
 * finishes, whether it returns or throws, or at once if the pool rejects the task. A caller
 * submitting beyond the cap blocks until a permit is freed; for example, 4 threads and a limit of
 * 10 give 14 permits, so the 15th outstanding task waits.
 */
package com.adventnet.sym.adsm.asa.core;

import com.adventnet.sym.adsm.auditing.server.util.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoundedExecutorService {

	private static final Logger LOGGER = LoggerFactory.getLogger(BoundedExecutorService.class);

	/**
	 * The defaults come from AsaConfigurations once, when the class is loaded, and are used only
	 * by the constructor that takes just a prefix.
	 */
	private static final int MAX_NUM_THREADS = AsaConfigurations.getExecutorThreadCount();

	private static final int MAX_QUEUEABLE_TASK = AsaConfigurations.getExecutorQueueLimit();

	private final String prefix;

	private final Semaphore semaphore;

	private final ExecutorService executorService;

	public BoundedExecutorService(String threadPrefix, int maxThreadCount, int maxQueueableTask) {
		this.prefix = threadPrefix;;
		this.executorService = Executors.newFixedThreadPool(maxThreadCount, new NamedThreadFactory(threadPrefix));
		this.semaphore = new Semaphore(maxThreadCount + maxQueueableTask);
	}

	public BoundedExecutorService(String threadPrefix) {
		this.prefix = threadPrefix;
		this.semaphore = new Semaphore(MAX_NUM_THREADS + MAX_QUEUEABLE_TASK);
		this.executorService = Executors.newFixedThreadPool(MAX_NUM_THREADS, new NamedThreadFactory(threadPrefix));
	}
	public BoundedExecutorService() {
		this("bounded-executor-service");
	}

	public <T> Future<T> submitTask(Callable<T> callable) {
		// This completed future holding null is returned when the pool rejects the task.
		Future<T> result = CompletableFuture.completedFuture(null);
		try {
			LOGGER.debug("submitting task {} with semaphore state as {}.", callable, semaphore);
			// Blocks the calling thread while every permit is held by running or queued tasks.
			semaphore.acquire();
			result = executorService.submit(() -> {
				try {
					return callable.call();
				} finally {
					semaphore.release();
				}
			});
		} catch(RejectedExecutionException e) {
			LOGGER.error("Task {} rejected on submitting to {} ExecutorService", callable, prefix, e);
			semaphore.release();
		} catch(InterruptedException e) {
			LOGGER.error("Interrupted while submitting task - {}", callable, e);
			// An interrupt while waiting for a permit is rethrown unchecked, and no permit was
			// taken in that case.
			throw new RuntimeException(e);
		}
		return result;
	}

	public void executeTask(Runnable runnable) {
		try {
			LOGGER.debug("executing task {} with semaphore state as {}.", runnable, semaphore);
			semaphore.acquire();
			executorService.execute(() -> {
				try {
					runnable.run();
				} finally {
					semaphore.release();
				}
			});
		} catch(RejectedExecutionException e) {
			LOGGER.error("Task {} rejected on submitting to ExecutorService", runnable, e);
			semaphore.release();
		} catch(InterruptedException e) {
			LOGGER.error("Interrupted while submitting task - {}", runnable, e);
			throw new RuntimeException(e);
		}
	}

	public void shutdown() {
		executorService.shutdown();
	}
	
	public void forceShutdown() {
		executorService.shutdownNow();
	}

	/**
	 * This only waits, so shutdown or forceShutdown must be called first for it to return true.
	 */
	public boolean awaitTermination(long timeOut, TimeUnit unit) throws InterruptedException {
		return executorService.awaitTermination(timeOut, unit);
	}

	public String getPrefix() {
		return prefix;
	}
}
