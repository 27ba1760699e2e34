/*
 * Single-method callback whose `onSingleTapUp` takes no arguments and returns nothing.
 */
package com.callerix.training.widget;

public  interface ListViewonSingleTapUpListenner{
		/**
		 * 单击触发事件
		 */
		public void onSingleTapUp();
}
