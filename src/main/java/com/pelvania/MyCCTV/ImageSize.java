package com.pelvania.MyCCTV;

/**
 * Holds the width and height of an image in a single object.
 */
public class ImageSize {
	/**
	 * The width of the image.
	 */
	public int width;

	/**
	 * The height of the image.
	 */
	public int height;
}
