/*
 * Immutable pair of a view id and its shown flag, read by whatever applies the page configuration.
 */
package com.ralravel.zalo.zalosdk.model;

/** A page configuration switch: whether the view with this id is shown. */
public class ZView extends AbstractView {
	private final int id;
	private final boolean enable;

	public ZView(int id, boolean enable) {
		this.id = id;
		this.enable = enable;
	}

	public int getId() {
		return id;
	}

	public boolean isEnable() {
		return enable;
	}
}
