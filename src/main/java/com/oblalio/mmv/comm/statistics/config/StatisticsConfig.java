/*
 * Process-wide static statistics settings: a switch that starts off, a tag that starts empty, and
 * private float-window state.
 */
package com.oblalio.mmv.comm.statistics.config;

import android.annotation.SuppressLint;

import com.oblalio.mmv.comm.statistics.floatwindow.DraggableFloatLayout;

/**
 * 统计配置类
 * */
@SuppressLint("InflateParams")
public class StatisticsConfig {
	public static boolean enabled=false;
	public static String tag="";
	private static DraggableFloatLayout floatWindow=null;
	private static boolean floatShown=false;
}
