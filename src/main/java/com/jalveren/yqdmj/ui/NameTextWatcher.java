/*
 * Limits the name typed into ChangeName. onTextChanged records where the latest insertion ends.
 * afterTextChanged stores the name's GB2312 byte length in changeName.flag, deletes the last typed
 * character when the name passes 16 bytes, and removes every character from "~!@#$%^&*()_+-=" with
 * a toast.
 */
package com.jalveren.yqdmj.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalveren.mahjong.R;
import com.jalveren.mahjong.util.ToastHelper;

public final class NameTextWatcher implements TextWatcher {
	final ChangeName changeName;
	private int insertEnd;

	public NameTextWatcher(final ChangeName changeName) {
		this.changeName = changeName;
	}

	@Override
	public final void afterTextChanged(final Editable editable) {
		final int length = editable.length();

		try {
			if (length > 0) {
					final byte[] nameByte = editable.toString()
							.getBytes("GB2312");
					// flag is measured before either deletion, so it holds the byte count of the
					// text as typed.
					changeName.flag = nameByte.length;
					// 获取输入的最后一个字符
					int index = insertEnd > 0 && insertEnd <= editable.length() ? insertEnd - 1 : editable.length() - 1;
					// c is read before any deletion.
					char c = editable.charAt(index);
					final String tempStr = "~!@#$%^&*()_+-=";

					// 判断输入是否超出长度（GB2312编码下16字节）
					if (changeName.flag > 16 && tempStr.indexOf(c) < 0) {
						// 待删除的字符位置
						int curIndex = index;
						// 删除字符
						editable.delete(curIndex, curIndex + 1);
						ToastHelper.showToastResId(changeName.getApplicationContext(),
								R.string.toast_max_eight,
								1000);
					}

					// 判断是否输入非法字符，方法：查找非法字符库
					int match_index = 0;
					// The scan runs from the end so that a deletion does not shift positions still
					// to be checked; the length guard covers text that shrinks during the loop.
					for (match_index = editable.length() - 1; match_index >= 0; match_index--) {
						if (match_index < editable.length()
								&& tempStr.indexOf(editable.charAt(match_index)) >= 0) {
							// 待删除的字符位置
							int curIndex = match_index;
							// 删除字符
							editable.delete(curIndex, curIndex + 1);
							ToastHelper.showToastResId(
									changeName.getApplicationContext(),
									R.string.toast_illegal,
									1000);
						}
					}
					return;
				}

		} catch (final Exception e) {
			// A failure such as an unsupported charset is only printed, and the text is left as it
			// is.
			e.printStackTrace();
		}
	}

	@Override
	public final void beforeTextChanged(final CharSequence s, final int start,
			final int count, final int after) {
	}

	@Override
	public final void onTextChanged(final CharSequence s, final int start,
			final int before, final int count) {
		insertEnd = start + count;
	}
}
