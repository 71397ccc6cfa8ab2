/*
 * One shared instance, created when the class loads, so every caller reaches the same object
 * through getInstance.
 */
package com.oblalio.lib.progress;

/**
 * Holds the progress shown for a running task. Nothing in the app shows one through it yet, so
 * dismiss has nothing to close.
 */
public class ProgressManager {

	private static final ProgressManager instance = new ProgressManager();

	public static ProgressManager getInstance() {
		return instance;
	}

	public void dismiss() {
	}
}
