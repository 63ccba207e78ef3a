/*
 * Sorts notices by the natural order of their isread values, so "0" comes before "1".
 */
package com.zenvilio.followme.fcmy;

import com.zenvilio.followme.data.QCNotify;

import java.util.Comparator;

/**
 * 读取排序: unread notices ("0") before read ones ("1").
 */
public class ReadComparator implements Comparator<QCNotify> {
	@Override
	public int compare(QCNotify lhs, QCNotify rhs) {
		return lhs.getIsread().compareTo(rhs.getIsread());
	}
}
