/*
 * One process-wide executor handed to every caller.
 */
package com.oblalio.mmv.comm.util;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The background threads shared by the app's small jobs.
 */
public class ExecutorHolder {
	/**
	 * A cached pool starts threads as jobs arrive and reuses idle ones, with no upper bound.
	 */
	private static final Executor executor = Executors.newCachedThreadPool();

	public static Executor getExecutor() {
		return executor;
	}
}
