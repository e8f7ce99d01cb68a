/*
 * Orders TableInfo rows newest first by the date that MessageDetail.parseDate reads from each
 * row's tableHostName.
 */
package com.jalveren.yqdmj.ui;

import com.jalveren.yqdmj.model.TableInfo;

import java.util.Comparator;

final class MessageDetailComparator implements Comparator
{
	final MessageDetail messageDetailComparatorOwner;

	MessageDetailComparator(MessageDetail messageDetail)
	{
		super();
		messageDetailComparatorOwner = messageDetail;
	}

	@Override
	public final int compare(Object object, Object object1)
	{
		TableInfo tableInfo = (TableInfo) object;
		TableInfo tableInfo1 = (TableInfo) object1;
		Long compareTime_0 = messageDetailComparatorOwner.parseDate(tableInfo.getTableHostName()).getTime();
		Long compareTime_1 = messageDetailComparatorOwner.parseDate(tableInfo1.getTableHostName()).getTime();
		// A later time returns -1 so it sorts ahead. For example, times 2000 and 1000 give -1 and
		// put the 2000 row first; equal times give 0.
		if (compareTime_0.longValue() > compareTime_1.longValue())
		{
			return -1;
		}
		else if (compareTime_0.longValue() < compareTime_1.longValue())
		{
			return 1;
		}

		return 0;
	}
}
