/*
 * Orders Photos by testing their ids with comparisons rather than subtraction, so extreme ids
 * cannot overflow the result.
 */
package com.callerix.training.bean;

import java.util.Comparator;

public class MyPhotoComparator implements Comparator<Photo> {

	@Override
	public int compare(Photo p1, Photo p2) {
		// Newest first: descending by id, the order MyDbHelper.getPhotos gives.
		return p1.getId() < p2.getId() ? 1 : p1.getId() > p2.getId() ? -1 : 0;
	}
}
