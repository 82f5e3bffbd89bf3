/*
 * Static one-line helpers, each named m, that pass straight through to a single Android API. They
 * register a receiver with flags, build an ExifInterface from a descriptor or stream, or set a
 * bitmap's preferred color space, a window's display cutout mode, or an edit text's insertion
 * action mode callback. The overloads differ only in their parameter types, and m with no
 * arguments and m$1 have empty bodies.
 */
package io.dcloud.compat;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.media.ExifInterface;
import android.os.Handler;
import android.view.ActionMode;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import io.dcloud.common.core.ui.keyboard.DCEditText;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public final class e5$$ExternalSyntheticApiModelOutline0 {
    public static Intent m(AppCompatActivity activity,
            BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // flags are passed unchanged to registerReceiver, where they can mark the receiver as
        // exported or not exported.
        return activity.registerReceiver(receiver, filter, flags);
    }

    public static Intent m(AppCompatActivity activity,
            BroadcastReceiver receiver, IntentFilter filter,
            String permission, Handler scheduler, int flags) {
        return activity.registerReceiver(receiver, filter, permission, scheduler, flags);
    }

    public static ExifInterface m(FileDescriptor descriptor) throws IOException {
        return new ExifInterface(descriptor);
    }

    public static ExifInterface m(InputStream input) throws IOException {
        return new ExifInterface(input);
    }

    public static void m() {
    }

    public static void m(
            BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void m(
            WindowManager.LayoutParams attributes, int mode) {
        attributes.layoutInDisplayCutoutMode = mode;
    }

    public static void m(
            DCEditText editText, ActionMode.Callback callback) {
        editText.setCustomInsertionActionModeCallback(callback);
    }

    public static void m$1() {
    }
}
