package com.callerix.training.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GetChTest {

	@Test
	public void groupLabels() {
		assertEquals("第一组", GetCh.getGroupString("1"));
		assertEquals("第十二组", GetCh.getGroupString("12"));
		assertEquals("第二十组", GetCh.getGroupString("20"));
		// no group, an empty one and group 0 are all "not grouped"
		assertEquals("未分组", GetCh.getGroupString(null));
		assertEquals("未分组", GetCh.getGroupString(""));
		assertEquals("未分组", GetCh.getGroupString("0"));
		// only exact numbers up to 20 have a label
		assertEquals("", GetCh.getGroupString("21"));
		assertEquals("", GetCh.getGroupString("01"));
	}

	@Test
	public void staffLabels() {
		assertEquals("教师", GetCh.getStaffString("0"));
		assertEquals("班主任", GetCh.getStaffString("1"));
		assertEquals("工作人员", GetCh.getStaffString("2"));
		assertEquals("", GetCh.getStaffString("3"));
	}
}
