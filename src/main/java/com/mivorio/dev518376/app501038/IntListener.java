/*
 * A callback that receives a selected index.
 */
package com.mivorio.dev518376.app501038;

public interface IntListener {
	void onIndexSelected(int index);
}
