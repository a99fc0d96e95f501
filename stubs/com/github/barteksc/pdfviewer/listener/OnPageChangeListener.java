// Stand-in for android-pdf-viewer's listener, written for this project.
package com.github.barteksc.pdfviewer.listener;

/** Told the zero-based page shown and the document's page count. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
