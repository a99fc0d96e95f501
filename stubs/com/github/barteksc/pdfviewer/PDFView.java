// Stand-in for android-pdf-viewer's PDFView, written for this project: load() reads the page
// count and Info strings with PDFBox and reports them to the listeners; it draws no pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;

/** A blank view that knows the loaded document's page count and Info strings, not its pages. */
public class PDFView extends View {

    private int pageCount;
    private PdfDocument.Meta meta;
    private OnPageChangeListener pageListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts configuring a load of the given file; nothing happens until load().
     */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * The loaded document's Info strings, or null when no document is loaded.
     */
    public PdfDocument.Meta getDocumentMeta() {
        return meta;
    }

    /**
     * Shows the page, clamped into the document, and reports it; nothing without a document.
     */
    public void jumpTo(int page, boolean withAnimation) {
        if (pageCount > 0 && pageListener != null) {
            pageListener.onPageChanged(Math.max(0, Math.min(page, pageCount - 1)), pageCount);
        }
    }

    /**
     * Forgets the document.
     */
    public void recycle() {
        pageCount = 0;
        meta = null;
    }

    /**
     * Collects the load settings; those that only matter for drawing are accepted and ignored.
     */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;
        private OnPageChangeListener onPageChange;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator pageFling(boolean on) {
            return this;
        }

        public Configurator enableSwipe(boolean on) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy policy) {
            return this;
        }

        public Configurator swipeHorizontal(boolean on) {
            return this;
        }

        public Configurator pageSnap(boolean on) {
            return this;
        }

        public Configurator spacing(int dp) {
            return this;
        }

        public Configurator autoSpacing(boolean on) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener l) {
            onLoad = l;
            return this;
        }

        public Configurator onError(OnErrorListener l) {
            onError = l;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener l) {
            onPageChange = l;
            return this;
        }

        /**
         * Replaces the view's document with this file, read synchronously: on success onLoad gets
         * the page count and the default page is shown; otherwise onError gets the cause.
         */
        public void load() {
            recycle();
            pageListener = onPageChange;
            try (PDDocument doc = Loader.loadPDF(file)) {
                COSDictionary info = doc.getDocumentInformation().getCOSObject();
                meta = new PdfDocument.Meta(info.getString(COSName.TITLE),
                        info.getString(COSName.SUBJECT), info.getString(COSName.AUTHOR),
                        info.getString(COSName.CREATOR), info.getString(COSName.PRODUCER),
                        info.getString(COSName.CREATION_DATE), info.getString(COSName.MOD_DATE));
                pageCount = doc.getNumberOfPages();
            } catch (IOException | RuntimeException e) {
                recycle();
                if (onError != null) {
                    onError.onError(e);
                }
                return;
            }
            if (onLoad != null) {
                onLoad.loadComplete(pageCount);
            }
            jumpTo(defaultPage, false);
        }
    }
}
