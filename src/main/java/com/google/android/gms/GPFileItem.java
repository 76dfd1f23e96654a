package com.google.android.gms;

/**
 * A downloaded file handed to native code: the URL it came from, its RGBA pixels (four bytes each)
 * and the image's size. Plain fields, so that native code can read them.
 */
public class GPFileItem {
	public String name;
	public byte[] data;
	public int width;
	public int height;

	public GPFileItem(String name, byte[] data) {
		this(name, data, 0, 0);
	}

	public GPFileItem(String name, byte[] data, int width, int height) {
		this.name = name;
		this.data = data;
		this.width = width;
		this.height = height;
	}
}
