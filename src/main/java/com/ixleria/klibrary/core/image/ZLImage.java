/*
 * Marker type for images; it declares no methods of its own.
 */
package com.ixleria.klibrary.core.image;

public interface ZLImage {
}
