/*
 * Mutable value object for a stroke: color, thickness, where it sits relative to a shape edge, and
 * whether the thickness scales. The shorter constructors chain into the four-argument one, filling
 * defaults.
 */
package com.drarerio.android.graphics;

import android.graphics.Color;

public class Stroke {

	private int color;
	private float thickness;
	private StrokeLocation location;
	private boolean scalableThickness;

	/**
	 * Defaults filled along the chain: black color, Inside location, scalable thickness true.
	 */
	public Stroke(float thickness) {
		this(Color.BLACK, thickness);
	}

	public Stroke(int color, float thickness) {
		this(color, thickness, StrokeLocation.Inside);
	}

	public Stroke(int color, float thickness, StrokeLocation location) {
		this(color, thickness, location, true);
	}

	/**
	 * Stores the arguments as given; a null location is not rejected.
	 */
	public Stroke(int color, float thickness, StrokeLocation location, boolean scalableThickness) {
		this.color = color;
		this.thickness = thickness;
		this.location = location;
		this.scalableThickness = scalableThickness;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getThickness() {
		return thickness;
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
	}

	public StrokeLocation getLocation() {
		return location;
	}

	public void setLocation(StrokeLocation location) {
		this.location = location;
	}

	public boolean isScalableThickness() {
		return scalableThickness;
	}

	public void setScalableThickness(boolean scalableThickness) {
		this.scalableThickness = scalableThickness;
	}

}
