/*
 * Holds fixed values for the collage screens: a table of eleven aspect ratios, two padding numbers
 * and five tutorial ids. The ratio table is filled once, in the static block, when the class is
 * first loaded.
 */
package com.syrero.android;

import android.util.Pair;

public class CollageConstants {

	/**
	 * Each entry is a width-to-height pair, filled from widest (5:2) down to tallest (2:5). Index
	 * i and index 10 - i hold reciprocal ratios, and index 5 holds the square.
	 */
	public static final Pair<Integer, Integer>[] ASPECT_RATIOS = new Pair[11];

	public static final int PADDING_LENGTH_FACTOR = 2;

	public static final int PADDING_MAX_LENGTH = 30;

	/**
	 * The five tutorial ids are distinct values from 1 to 5, one for each screen or stage.
	 */
	public static final int TUT_ID_CHOOSER_ACTIVITY = 1;

	public static final int TUT_ID_BUILDER_1 = 2;

	public static final int TUT_ID_BUILDER_2 = 3;

	public static final int TUT_ID_MAKER = 4;

	public static final int TUT_ID_MAKER_POST_PIC_IMPORT = 5;

	static {
		// Slots are set in mirrored pairs, so each landscape ratio and its portrait flip are set
		// together.
		ASPECT_RATIOS[0] = new Pair<Integer, Integer>(5, 2);
		ASPECT_RATIOS[10] = new Pair<Integer, Integer>(2, 5);

		ASPECT_RATIOS[1] = new Pair<Integer, Integer>(2, 1);
		ASPECT_RATIOS[9] = new Pair<Integer, Integer>(1, 2);

		ASPECT_RATIOS[2] = new Pair<Integer, Integer>(16, 9);
		ASPECT_RATIOS[8] = new Pair<Integer, Integer>(9, 16);

		ASPECT_RATIOS[3] = new Pair<Integer, Integer>(3, 2);
		ASPECT_RATIOS[7] = new Pair<Integer, Integer>(2, 3);

		ASPECT_RATIOS[4] = new Pair<Integer, Integer>(4, 3);
		ASPECT_RATIOS[6] = new Pair<Integer, Integer>(3, 4);

		ASPECT_RATIOS[5] = new Pair<Integer, Integer>(1, 1);
	}
}
