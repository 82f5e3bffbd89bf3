// Stand-in for KooReaderApp, the reader engine's application object behind the page renderer
// (not in this tree): one instance, made on first call.
package com.ixleria.kooreader.kooreader;

public class KooReaderApp {
    private static KooReaderApp ourInstance;

    public static KooReaderApp Instance() {
        if (ourInstance == null) {
            ourInstance = new KooReaderApp();
        }
        return ourInstance;
    }
}
