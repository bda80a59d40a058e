package com.bravitra.agplove53.y2014.nyjbus.location;

public class DistanceUtils {

	/**
	* Compute the 'partial distance' between 2 points on the earth from a given
	* distance. The partial distance can be used to compare whether a
	* point on the globe is closer than another.
	*
	* @param distanceInKm
	*/
	public static double convertKmToPartialDistance(final double distanceInKm) {
		// The cosine falls as distance grows, so a larger partial distance means a closer point.
		return Math.cos(distanceInKm / 6371000); // the earth's radius in meters
	}
	
	/**
	* Convert the 'partial distance' (computed using
	* convertKmToPartialDistance) back to a distance in km
	*
	* @param partialDistance
	* @return
	*/
	public static double convertPartialDistanceToKm(double partialDistance) {
		return Math.acos(partialDistance) * 6371; // earth radius in km
	}

	/**
	 * 180 degrees gives π, and 90 gives π/2.
	 */
	public static double deg2rad(double deg) {
	return Math.PI * deg / 180.0;
	}

}
