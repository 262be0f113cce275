/*
 * Checks Utilities' m:ss and h:mm:ss formatting, elapsed-over-total percentages, and turning a
 * percent back into a position.
 */
package com.dalravik.lullabyforbabies;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

	private final Utilities utils = new Utilities();

	@Test
	public void formatsTimesAndConvertsBetweenPositionAndPercent() {
		assertEquals("2:05", utils.milliSecondsToTimer(125000));
		assertEquals("10:30", utils.milliSecondsToTimer(630000));
		assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));

		// Both values are cut to whole seconds before dividing: 30/61, not 1/2.
		assertEquals(49, utils.getProgressPercentage(30500, 61000));
		assertEquals(0, utils.getProgressPercentage(0, 0));

		// 50 percent of 185 s is 92.5 s, cut to 92 000 ms.
		assertEquals(92000, utils.progressToTimer(50, 185000));
	}
}
