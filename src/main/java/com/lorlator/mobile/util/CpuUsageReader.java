/*
 * Samples cumulative CPU counters from Linux procfs: the machine-wide total from the first line of
 * /proc/stat and this process's user plus system time from /proc/<pid>/stat. Each sample call
 * overwrites the two public fields, so two samples can be subtracted to compare process time with
 * total time over an interval.
 */
package com.lorlator.mobile.util;

import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public final class CpuUsageReader {
	private static Pattern whitespacePattern;
	public long cpuTime;
	public long processCpuTime;
	/**
	 * Read once at construction, so a reader always samples the process that created it.
	 */
	private int pid = Process.myPid();

	static {
		whitespacePattern = Pattern.compile("\\s+");
	}

	public final void sample() {
		BufferedReader cpuStatsReader = null;
		String cpuStatsLine = null;
		BufferedReader taskStatsReader = null;
		String taskStatsLine = null;
		try {
			cpuStatsReader = new BufferedReader(new FileReader("/proc/stat"));
			taskStatsReader = new BufferedReader(new FileReader("/proc/" + this.pid + "/stat"));
			cpuStatsLine = cpuStatsReader.readLine();
			taskStatsLine = taskStatsReader.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (cpuStatsReader != null) {
				try {
					cpuStatsReader.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			if (taskStatsReader != null) {
				try {
					taskStatsReader.close();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
			}
		}
		// If either file could not be read, both fields keep their previous values (zero before
		// the first sample). A non-numeric field throws NumberFormatException, which is not caught
		// here.
		if (cpuStatsLine != null && taskStatsLine != null) {
			// Splitting on runs of whitespace puts the label "cpu" at index 0 and the counters
			// from index 1, so the double space after the label adds no empty field.
			String[] cpuFields = whitespacePattern.split(cpuStatsLine);
			String[] taskFields = whitespacePattern.split(taskStatsLine);
			// total CPU time over all states, and this process's utime + stime
			this.cpuTime = ((((Long.parseLong(cpuFields[1]) + Long.parseLong(cpuFields[2])) + Long.parseLong(cpuFields[3])) + Long.parseLong(cpuFields[4])) + Long.parseLong(cpuFields[5])) + Long.parseLong(cpuFields[6])
					+ Long.parseLong(cpuFields[7]);
			// Zero-based indexes 13 and 14 are the 14th and 15th stat fields, counted in clock
			// ticks like the /proc/stat counters.
			this.processCpuTime = Long.parseLong(taskFields[13]) + Long.parseLong(taskFields[14]);
		}
	}
}
