/*
 * Finishes the SystemNotice activity on any click of the view this listener is attached to.
 */
package com.jalveren.yqdmj.widget;

import android.view.View;

final class SystemNoticeBackgroundListener implements View.OnClickListener
{
	final SystemNotice notice;

	SystemNoticeBackgroundListener(SystemNotice notice)
	{
		this.notice = notice;
	}

	public final void onClick(View view)
	{
		this.notice.finish();
	}
}
