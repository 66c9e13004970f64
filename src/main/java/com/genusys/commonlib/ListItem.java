package com.genusys.commonlib;

import java.util.HashMap;

/**
 * One row of a sectioned list: a section header, a footer or a data row.
 */
public class ListItem {
	public boolean isSection, isFooter;
	public HashMap<String, Object> data = new HashMap<String, Object>();
}
