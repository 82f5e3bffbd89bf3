/* Stand-in for the Android-Image-Cropper library (not served here): crop options holder (the app keeps the defaults). */
package com.theartofdev.edmodo.cropper;

public class CropImageOptions {
}
