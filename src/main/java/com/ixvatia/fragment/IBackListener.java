/*
 * Declares one back-press hook that returns a boolean to whoever calls it.
 */
package com.ixvatia.fragment;

public interface IBackListener {
	  public abstract boolean onBackPressed();
}
