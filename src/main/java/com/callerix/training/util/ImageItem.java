/*
 * Serializable record of one album image: its id, its path and whether the user selected it.
 */
package com.callerix.training.util;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {
	public String imageId;
	public String imagePath;
	public boolean isSelected = false;
}
