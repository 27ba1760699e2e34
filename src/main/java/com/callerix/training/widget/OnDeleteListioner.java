/*
 * Callback keyed by list position: a boolean delete check and a delete action, plus a no-argument
 * `onBack`.
 */
package com.callerix.training.widget;

public  interface OnDeleteListioner{
	public boolean isCandelete(int position);
	public void onDelete(int position);
	public void onBack();
}
