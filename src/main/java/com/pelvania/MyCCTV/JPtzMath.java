package com.pelvania.MyCCTV;

/**
 * Math Tool Class.
 */
public class JPtzMath {

	public static double getMiddle(JPtzAreaZoomRule.DPoint pt1,
			JPtzAreaZoomRule.DPoint pt2, double x) {
		return pt1.y + getLean(pt1, pt2) * (x - pt1.x);
	}

	static double getLean(JPtzAreaZoomRule.DPoint pt1,
			JPtzAreaZoomRule.DPoint pt2) {
		return (pt2.y - pt1.y) / (pt2.x - pt1.x);
	}

	static public double dsin(double i) {
		/* Trig functions that consider degrees for input and output */
		if (179.01 < i && i < 180.01)
			return 0.0;
		if (359.99 < i && i < 360.01)
			return 0.0;

		return Math.sin(i / 180 * Math.PI);
	}

	static public double dcos(double i) {
		/* Trig functions that consider degrees for input and output */

		if (89.9 < i && i < 90.1)
			return 0.0;
		if (269.99 < i && i < 270.01)
			return 0.0;

		return Math.cos(i / 180 * Math.PI);
	}

	static public double dtan(double i) {
		/* Trig functions that consider degrees for input and output */

		if (179.01 < i && i < 180.01)
			return 0.0;
		if (359.99 < i && i < 360.01)
			return 0.0;

		return Math.tan(i / 180 * Math.PI);
	}

	static public double dasin(double i) {
		/* Trig functions that consider degrees for input and output */

		return Math.asin(i) / Math.PI * 180;
	}

	static public double dasin(double x, double y) {
		double b_ang;
		b_ang = dasin(y / x);

		if (x < 0.0 && y > 0.0)
			b_ang = 180.0 - b_ang;
		if (x < 0.0 && y < 0.0)
			b_ang = 180.0 - b_ang;
		if (x > 0.0 && y < 0.0)
			b_ang = b_ang + 360.0;

		return (b_ang);
	}

	static public double dacos(double i) {
		/* Trig functions that consider degrees for input and output */

		return Math.acos(i) / Math.PI * 180;
	}

	static public double dacos(double x, double y) {
		double b = x / y;
		return dacos(b);
	}

	static public double datan(double i) {
		/* Trig functions that consider degrees for input and output */

		return Math.atan(i) / Math.PI * 180;
	}

	static public double datan(double x, double y) {
		if (x == 0.0) {
			if (y > 0.0) {
				return 90.0;
			} else if (y < 0.0) {
				return 270.0;
			} else if (y == 0.0) {
				return 0.0;
			}
		}
		if (y == 0.0) {
			if (x > 0) {
				return 0.0;
			} else if (x < 0.0) {
				return 180.0;
			}
		}
		double b_ang;
		b_ang = datan(y / x);

		if (x < 0.0 && y >= 0.0)
			b_ang = b_ang + 180.0;
		if (x < 0.0 && y < 0.0)
			b_ang = b_ang + 180.0;
		if (x >= 0.0 && y < 0.0)
			b_ang = b_ang + 360.0;

		return (b_ang);
	}

	static public double roundToDouble(float f) {

		int i;

		i = (int) (f * 10 + 0.5);
		return i / 10 + (i % 10 * 0.1);
	}

	static public double roundToDouble(double f) {

		int i;

		i = (int) (f * 10.0 + 0.5);
		return i / 10 + (i % 10 * 0.1);
	}

	public static double abs(double b) {
		return ((b < 0) ? b = -b : b);
	}

	public static double angToRad(final double ang) {
		return (ang) / 180.0 * Math.PI;
	}

	public static double max(double v1, double v2) {
		return (v2 > v1) ? v2 : v1;
	}
}

/* END JPtzMath.java */
