/*
 * Finishes the SystemNotice activity on click, the same call SystemNoticeBackgroundListener makes.
 */
package com.jalveren.yqdmj.widget;

import android.view.View;

final class SystemNoticeCloseListener implements View.OnClickListener
{
	final SystemNotice notice;

	SystemNoticeCloseListener(SystemNotice notice)
	{
		this.notice = notice;
	}

	public final void onClick(View view)
	{
		this.notice.finish();
	}
}
