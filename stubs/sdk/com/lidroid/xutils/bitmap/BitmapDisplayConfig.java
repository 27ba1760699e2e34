/* Stand-in for xUtils 2 (no registry serves it): the images BitmapUtils shows while loading and when loading fails. */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
	private int loadingImage;
	private int loadFailedImage;

	public int getLoadingImage() {
		return loadingImage;
	}

	public void setLoadingImage(int loadingImage) {
		this.loadingImage = loadingImage;
	}

	public int getLoadFailedImage() {
		return loadFailedImage;
	}

	public void setLoadFailedImage(int loadFailedImage) {
		this.loadFailedImage = loadFailedImage;
	}
}
