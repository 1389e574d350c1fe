package com.priretra.smartmansions.registration.firebase.utils;

/**
 * The app's SpanTokenHelper under the registration package.
 */
public class SpanTokenHelper extends com.belritix.smartmansions.utils.SpanTokenHelper {
}
