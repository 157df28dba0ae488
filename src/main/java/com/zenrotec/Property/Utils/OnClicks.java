package com.zenrotec.Property.Utils;

/**
 * Click callback
 */
public interface OnClicks {
	/**
	 * Single no-argument callback; implementers receive no click source.
	 */
	void onclick();
}
