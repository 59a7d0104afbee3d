/*
 * Declares storing an Item under an int index and reading it back by index.
 */
package com.mivorio.dev518376.app501038;

public interface ItemStore {
	public void putItem(int index, Item item);
	
	public Item getItem(int index);
}
