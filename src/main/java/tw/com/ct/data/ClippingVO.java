/*
 * Box of one article on a page: position and size as ints, plus the clip image path in Value and a
 * show type. Being Serializable, it is written out together with the PageArticleVO that holds it.
 */
package tw.com.ct.data;

import java.io.Serializable;

/**
 * Article box in paper units, with its clip image path and show type.
 */
public class ClippingVO implements Serializable {
	/**
	 * A fixed value, so instances serialized before a compatible field change can still be read
	 * back.
	 */
	private static final long serialVersionUID = 5603985611240731162L;
	/**
	 * The four ints default to 0, so an unset box has no size and sits at the origin.
	 */
	private int Left;
	private int Top;
	private int Width;
	private int Height;
	private String Value;
	private String ShowItem;

	public ClippingVO() {
		Value = "";
		ShowItem = "";
	}

	public int getLeft() {
		return Left;
	}

	public void setLeft(int left) {
		Left = left;
	}

	public int getTop() {
		return Top;
	}

	public void setTop(int top) {
		Top = top;
	}

	public int getWidth() {
		return Width;
	}

	public void setWidth(int width) {
		Width = width;
	}

	public int getHeight() {
		return Height;
	}

	public void setHeight(int height) {
		Height = height;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

	public String getShowItem() {
		return ShowItem;
	}

	public void setShowItem(String showItem) {
		ShowItem = showItem;
	}
}
