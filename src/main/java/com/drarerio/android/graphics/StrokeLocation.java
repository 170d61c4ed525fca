package com.drarerio.android.graphics;

/**
 * Where a Stroke sits relative to the shape's edge.
 */
public enum StrokeLocation {

	/**
	 * The stroke is centered on the edge of the shape boundary.
	 */
	Center,

	/**
	 * The stroke is drawn on the outside edge of the shape boundary.
	 */
	Outside,

	/**
	 * The stroke is drawn on the inside edge of the shape boundary.
	 */
	Inside
}
