/*
 * Holds a list and a selected value, both public and both null unless passed to a constructor.
 */
package com.garlavo.collegesports.bean.collection;

import java.util.List;

/**
 * 选择组.
 */
public class SelectedGroup<Data> {

	public List<Data> list;

	public Data selection;

	public SelectedGroup() {
		this(null);
	}

	public SelectedGroup(List<Data> l) {
		this(l, null);
	}

	public SelectedGroup(List<Data> l, Data s) {
		list = l;
		selection = s;
	}
}
