/*
 * Orders Chat messages by testing their int ids with comparisons rather than subtraction, so
 * extreme ids cannot overflow.
 */
package com.callerix.training.bean;

import java.util.Comparator;

public class MyComparator implements Comparator<Chat> {

	@Override
	public int compare(Chat c1, Chat c2) {
		// Oldest first: ascending by id, as the chat list shows them.
		return c1.getId() > c2.getId() ? 1 : c1.getId() < c2.getId() ? -1 : 0;
	}
}
