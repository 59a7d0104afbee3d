/*
 * Tests whether bit 0x08 is set in the given int mask.
 */
package com.mivorio.dev518376.app501038;

public final class BitFlags {
	public static boolean hasFlag(final int mask) {
		  return (mask & 0x08) != 0;
	  }
}
