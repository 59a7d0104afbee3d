/*
 * Declares the ad placements that screens pass to AdLoader; CONTENT is the only one.
 */
package com.mivorio.dev518376.app501038;

/**
 * Stand-in for the ad service's settings: only the placements that the screens name.
 */
public final class AdConfig {
	public enum Placement {
		CONTENT
	}
}
