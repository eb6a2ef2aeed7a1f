package com.cyvotia.app702455.util;

/**
 * A pair of ints, such as an image's width (x) and height (y).
 */
public class Vector2D {
	public int x;
	public int y;
}
