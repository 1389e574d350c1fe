package com.belritix.smartmansions.data.json;

/**
 * Marker of the catalogue's data classes.
 */
public interface MansionConstants {
}
