/*
 * A pool of reusable elements addressed by int index that works in one of two modes, chosen the
 * first time an array is allocated. When the highest index fits in the array, each index has its
 * own slot. Otherwise the array is a cache: index % length picks the slot, and positions records
 * which index owns it, with -1 meaning free. Subclasses create, recycle and allocate elements. get
 * calls ensureCapacity itself, so an element is created lazily for whatever index is asked for.
 */
package com.mivorio.dev518376.app501038;

import java.util.Arrays;

public abstract class IndexedPool<E> {
	private int minSize;
	private int maxSize;
	
	private int capacity;
	private E[] elements;
	private int[] positions;
	
	protected IndexedPool(final int minSize, final int maxSize) {
		this.minSize = minSize;
		this.maxSize = maxSize;
	}
	
	protected abstract E[] newArray(int size);
	
	protected abstract E createElement();
	
	protected abstract void recycleElement(E element);
	
	/**
	 * Growth only happens once an array exists and size exceeds its length. The mode chosen at the
	 * first allocation is kept, and capacity is always set to maxIndex.
	 */
	public final void ensureCapacity(final int size, final int maxIndex) {
		if(elements != null) {
			if(size > elements.length) {
				// Rounds up to the next multiple of minSize strictly above size. For example, with
				// minSize 10, a size of 25 gives 30 and a size of 30 gives 40.
				final int actualSize = minSize * (1 + (size / minSize));
				if(positions != null) {
					if(elements == null || elements.length < positions.length) throw new IllegalStateException("positions.length > elements.length");

					final E[] old = elements;
					elements = newArray(actualSize);
					final int[] oldPositions = positions;
					positions = new int[actualSize];
					Arrays.fill(positions, -1);
					for(int i = 0; i < oldPositions.length; i++) {
						if(oldPositions[i] != -1) {
							// Slots are reassigned by recorded index modulo the new length.
							// Unclaimed elements, and one whose slot another takes, are passed to recycleElement.
							int index = oldPositions[i] % actualSize;
							if(elements[index] != null) {
								recycleElement(elements[index]);
							}
							elements[index] = old[i];
							positions[index] = oldPositions[i];
						} else {
							E unclaimed = old[i];
							if(unclaimed != null) {
								recycleElement(unclaimed);
							}
						}
					}
				} else if(elements != null) {
					// In direct mode, elements keep their index when the array is enlarged.
					final E[] old = elements;
					elements = newArray(actualSize);
					System.arraycopy(old, 0, elements, 0, old.length);
				}
			}
		}

		if(elements == null) {
			// Direct mode is chosen when every index up to maxIndex fits in the array. For
			// example, with size 5, maxSize 50 and maxIndex 40, the array has 40 slots and no
			// positions array.
			if(maxIndex <= Math.max(size, maxSize)) {
				final int actualSize = Math.max(maxIndex, size);
				elements = newArray(actualSize);
				positions = null;
			} else {
				// Cache mode is used when maxIndex exceeds both size and maxSize, with at least
				// minSize slots.
				final int actualSize = Math.max(size, minSize);
				elements = newArray(actualSize);
				positions = new int[actualSize];
				Arrays.fill(positions, -1);
			}
		}
		capacity = maxIndex;
	}

	public final E get(final int index) {
		// Passing the current length means no growth happens here. Before any ensureCapacity call,
		// capacity is 0, so the first get allocates a direct array of minSize slots.
		final int size = elements != null ? elements.length : minSize;
		ensureCapacity(size, capacity);
		if(elements != null) {
			if(elements.length >= capacity) {
				if(elements[index] == null) {
					elements[index] = createElement();
				}
			} else {
				// For example, with 20 slots, index 47 maps to slot 7.
				final int cacheIndex = index % elements.length;
				if(elements[cacheIndex] != null) {
					// If a different index owns the slot, or no positions are recorded, the
					// element there is recycled and then returned for the new index instead of
					// being replaced.
					if(positions == null || positions[cacheIndex] != index) {
						recycleElement(elements[cacheIndex]);
					}
				} else {
					elements[cacheIndex] = createElement();
				}
				if(positions != null) positions[cacheIndex] = index;
			}
		}
		// This repeats the slot choice made above, so the returned element is the one just created
		// or claimed.
		return elements != null ? elements[elements.length >= capacity ? index : index % elements.length] : null;
	}
}
