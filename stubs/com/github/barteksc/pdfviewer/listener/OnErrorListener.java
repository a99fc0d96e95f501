// Stand-in for android-pdf-viewer's listener, written for this project.
package com.github.barteksc.pdfviewer.listener;

/** Told why a document could not be read. */
public interface OnErrorListener {
    void onError(Throwable t);
}
