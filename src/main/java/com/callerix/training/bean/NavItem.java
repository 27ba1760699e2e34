/*
 * Holds one home menu entry: a title, an int icon and a DemoInfo that names the screen class to
 * open.
 */
package com.callerix.training.bean;

/**
 * @describe 首页菜单项：标题、图标和打开的界面
 */
public class NavItem {
	private String title;
	private int icon;
	private DemoInfo demo;

	/**
	 * Wraps the class to open; its field is final, so a DemoInfo never points to another class
	 * after it is created.
	 */
	public static class DemoInfo {
		public final Class<?> demoClass;

		public DemoInfo(Class<?> demoClass) {
			this.demoClass = demoClass;
		}
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getIcon() {
		return icon;
	}
	public void setIcon(int icon) {
		this.icon = icon;
	}
	public DemoInfo getDemo() {
		return demo;
	}
	public void setDemo(DemoInfo demo) {
		this.demo = demo;
	}
}
