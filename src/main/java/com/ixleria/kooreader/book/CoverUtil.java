/*
 * Finds a book's cover: an existing file at the book's own cover path wins; otherwise
 * PluginCollection looks beside or inside the book file and may return null.
 */
package com.ixleria.kooreader.book;

import com.ixleria.klibrary.core.image.ZLImage;
import com.ixleria.klibrary.core.image.ZLImageProxy;
import com.ixleria.kooreader.formats.PluginCollection;

import java.io.File;

public class CoverUtil {

    public static ZLImage getCover(Book book, PluginCollection pluginCollection) {
        if (book.getMyCoverPath() != null && new File(book.getMyCoverPath()).isFile()) {
            return new ZLImageProxy(new File(book.getMyCoverPath()), null);
        }
        return pluginCollection.readCover(new File(book.getPath()));
    }
}
