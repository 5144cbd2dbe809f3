package com.zenratro.meter.base;

/**
 * Marks a page of the main pager; every PageItem is a fragment.
 */
public interface PageItem {
}
