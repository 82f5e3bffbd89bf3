/*
 * Reads titles and covers straight from book files. Instance returns one shared object and ignores
 * its context argument. readTitle opens an epub as a zip and matches the dc:title tag; readCover
 * tries sibling image files, then image entries inside an epub. Both log read errors and return
 * null.
 */
package com.ixleria.kooreader.formats;

import android.content.Context;

import com.ixleria.klibrary.core.image.ZLImage;
import com.ixleria.klibrary.core.image.ZLImageProxy;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads book metadata from the files: the title from an epub's OPF, the cover from an image
 * beside the book (same name, .jpg or .png) or from an epub entry named "cover".
 */
public class PluginCollection {
    private static PluginCollection ourInstance;
    /**
     * Captures the text between an opening dc:title tag, which may carry attributes, and its
     * closing tag; a title that contains markup does not match.
     */
    private static final Pattern TITLE = Pattern.compile("<dc:title[^>]*>([^<]*)</dc:title>");

    public static PluginCollection Instance(Context systemInfo) {
        if (ourInstance == null) {
            ourInstance = new PluginCollection();
        }
        return ourInstance;
    }

    public String readTitle(File file) {
        if (!file.getName().toLowerCase().endsWith(".epub")) {
            return null;
        }
        try {
            ZipFile zip = new ZipFile(file);
            try {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    // The method returns inside the loop, so only the first entry ending in .opf
                    // is read and later ones are ignored.
                    if (entry.getName().endsWith(".opf")) {
                        String opf = new String(ZLImageProxy.readAll(zip.getInputStream(entry)), "UTF-8");
                        Matcher m = TITLE.matcher(opf);
                        // The title is trimmed and may be empty; BookCollectionShadow then falls
                        // back to the file name.
                        return m.find() ? m.group(1).trim() : null;
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ZLImage readCover(File file) {
        String name = file.getPath();
        int dot = name.lastIndexOf('.');
        // The extension is cut only when the last dot follows the last slash: "/books/a.epub"
        // gives "/books/a", tried as "/books/a.jpg" then "/books/a.png", while "/my.books/a" stays
        // whole.
        String base = dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
        for (String ext : new String[]{".jpg", ".png"}) {
            if (new File(base + ext).isFile()) {
                return new ZLImageProxy(new File(base + ext), null);
            }
        }
        if (!file.getName().toLowerCase().endsWith(".epub")) {
            return null;
        }
        try {
            ZipFile zip = new ZipFile(file);
            try {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    String entry = e.nextElement().getName();
                    String lower = entry.toLowerCase();
                    // The match ignores case, so "Images/Cover.JPG" counts, and the first match in
                    // the zip's own order wins.
                    if (lower.contains("cover") && (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png"))) {
                        return new ZLImageProxy(file, entry);
                    }
                }
            } finally {
                zip.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
