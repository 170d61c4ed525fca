/*
 * Converts distances both ways between kilometres and miles with one float factor, 1.609344 km per
 * mile.
 */
package com.drarerio.unit;

public class UnitConversion {
	
	private static final float KM_PER_MILE = 1.609344f;
	
	public static float kmToMile(float km) {
		return km / KM_PER_MILE;
	}
	
	public static float mileToKM(float mile) {
		return mile * KM_PER_MILE;
	}

}
