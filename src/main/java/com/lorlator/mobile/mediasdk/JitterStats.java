/*
 * Counts sequence gaps into a histogram: slot 0 sums the missed steps, slots 1–5 count gaps of
 * each size, and slot 6 counts larger gaps.
 */
package com.lorlator.mobile.mediasdk;

public final class JitterStats {
	public static void recordHistogram(int sequence, int previous, int[] histogram) {
		int bucket = (sequence - previous) / 2;
		if (bucket > 0) {
			histogram[0] += bucket;
			if (bucket < 6) {
				histogram[bucket] += 1;
			} else {
				histogram[6] += 1;
			}
		}
	}
}
