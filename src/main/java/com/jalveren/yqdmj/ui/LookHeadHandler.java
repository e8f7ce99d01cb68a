package com.jalveren.yqdmj.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class LookHeadHandler extends Handler
{
	final LookHead lookHeadHandler;

	LookHeadHandler(LookHead lookHead)
	{
		super();
		lookHeadHandler = lookHead;
	}

	@Override
	public final void handleMessage(Message message)
	{
		// The two checks are independent. A small head only swaps the image while the large one has
		// not come (the loading dialog shows), while a large head also dismisses the loading dialog.
		// If both codes were equal, both would run.
		if (message.what == lookHeadHandler.smallHeadWhat && lookHeadHandler.loadingDialog.isShowing())
		{
			lookHeadHandler.headView.setImageBitmap((Bitmap) message.obj);
		}

		if (message.what == lookHeadHandler.largeHeadWhat)
		{
			lookHeadHandler.headView.setImageBitmap((Bitmap) message.obj);
			lookHeadHandler.loadingDialog.dismiss();
		}
	}
}
