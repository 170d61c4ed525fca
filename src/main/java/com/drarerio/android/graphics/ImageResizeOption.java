package com.drarerio.android.graphics;

/**
 * calculateInSampleSize turns each option into a ratio that dimensions are divided by. Above 1
 * shrinks and below 1 enlarges.
 */
public enum ImageResizeOption {

	/**
	 * Maintains the aspect ratio so the Height Value shrinks proportionally to the Design Width Value.
	 */
	FitOnWidth,

	/**
	 * Maintains the aspect ratio so the Width Value shrinks proportionally to the Design Height Value.
	 */
	FitOnHeight,

	/**
	 * Maintains the aspect ratio, scaling by the smaller of the Height and Width ratios to the Design Height and Width Values.
	 */
	FitOnEither,

	/**
	 * Maintains the aspect ratio, scaling by the larger of the Height and Width ratios so the result fits inside the Design Height and Width Values.
	 */
	FitOnEither_Inside,

	/**
	 * Shrinks only when the width or height exceeds the requested value, scaling by the smaller of the two ratios.
	 */
	ShrinkToFit,

	/**
	 * Shrinks only when the width or height exceeds the requested value, scaling by the larger ratio so both fit within the requested size.
	 */
	ShrinkToFit_Inside
}
