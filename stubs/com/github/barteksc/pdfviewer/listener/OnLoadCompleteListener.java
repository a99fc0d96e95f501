// Stand-in for android-pdf-viewer's listener, written for this project.
package com.github.barteksc.pdfviewer.listener;

/** Told the page count once a document has been read. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
