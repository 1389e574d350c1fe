package com.belritix.smartmansions.tools;

/**
 * Content state of a tour card.
 */
public enum TourState {
    AVAILABLE, DOWNLOADING, NOT_AVAILABLE
}
