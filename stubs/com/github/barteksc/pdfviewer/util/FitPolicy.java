// Stand-in for android-pdf-viewer's FitPolicy, written for this project: accepted, never applied,
// as the stand-in PDFView draws no pages.
package com.github.barteksc.pdfviewer.util;

/** How a page would be fitted into the view. */
public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
