package com.bravitra.agplove53.y2014.nyjbus.geo;

/**
 * A point of CoordinateConverter: x = longitude or easting, y = latitude or northing.
 */
public class GeoPoint {

	private final double x;
	private final double y;

	public GeoPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
