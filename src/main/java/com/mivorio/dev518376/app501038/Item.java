package com.mivorio.dev518376.app501038;

/**
 * What an ItemStore holds.
 */
public class Item {
}
