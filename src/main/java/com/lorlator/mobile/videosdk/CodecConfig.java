/*
 * Serializable value object describing a codec setup by mode, kind, a size list, a format list and
 * a public extra field. equals and hashCode use mode, kind, sizes and formats but ignore extra, so
 * configs that differ only in extra compare equal and hash alike. kind is set only in the
 * constructor, so it stays FLAG_NONE.
 */
package com.lorlator.mobile.videosdk;

import java.io.Serializable;
import java.util.List;

public final class CodecConfig implements Serializable {
	/**
	 * These are powers of two, so several fit in one int with bitwise OR, e.g. FLAG_TWO |
	 * FLAG_EIGHT is 10.
	 */
	public static int FLAG_NONE = 0;
	public static int FLAG_ONE = 1;
	public static int FLAG_TWO = 2;
	public static int FLAG_FOUR = 4;
	public static int FLAG_EIGHT = 8;
	public static int FLAG_SIXTEEN = 16;

	private int mode;
	private int kind;
	private List sizes;
	private List formats;

	public int extra;

	public CodecConfig() {
		kind = FLAG_NONE;
		mode = 0;
		sizes = null;
		formats = null;
		extra = 0;
	}

	public final void setMode(int a_mode) {
		mode = a_mode;
	}

	public final void setSizes(List a_sizes) {
		sizes = a_sizes;
	}

	public final void setFormats(List a_formats) {
		formats = a_formats;
	}

	public final int getMode() {
		return mode;
	}

	public final List getFormats() {
		return formats;
	}

	@Override
	public final boolean equals(Object o) {
		boolean retval = true;

		if (this == o) {
			retval = true;
		} else if (!(o instanceof CodecConfig)) {
			retval = false;
		} else {
			CodecConfig cc1 = (CodecConfig) o;
			if (this.mode != cc1.mode) {
				retval = false;
			} else if (this.kind != cc1.kind) {
				retval = false;
			} else if (!listsEqual(this.sizes, cc1.sizes)) {
				retval = false;
			} else if (!listsEqual(this.formats, cc1.formats)) {
				retval = false;
			}
		}

		return retval;
	}

	/**
	 * Null-safe list comparison: two nulls are equal, but null and an empty list are not.
	 */
	private static boolean listsEqual(List a, List b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public final int hashCode() {
		int retval = 31 * mode + kind;
		retval = 31 * retval + (sizes == null ? 0 : sizes.hashCode());
		retval = 31 * retval + (formats == null ? 0 : formats.hashCode());
		return retval;
	}

	@Override
	public final String toString() {
		// Builds kind, mode, size count and sizes, then format count and formats, space separated
		// with no space after the last format. For example, kind 0, mode 2, null sizes and formats
		// [a, b] give "0 2 0 2 a b".
		String retval = "";

		retval += kind + " ";
		retval += mode + " ";
		retval += (this.sizes == null ? 0 : this.sizes.size()) + " ";
		for (int i = 0; this.sizes != null && i < this.sizes.size(); ++i) {
			retval += this.sizes.get(i) + " ";
		}

		retval += (this.formats == null ? 0 : this.formats.size()) + " ";
		for (int i = 0; this.formats != null && i < this.formats.size(); ++i) {
			if (i != this.formats.size() - 1) {
				retval += this.formats.get(i) + " ";
			} else {
				retval += this.formats.get(i);
			}
		}

		return retval;
	}
}
