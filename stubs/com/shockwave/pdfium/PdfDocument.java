// Stand-in for pdfium-android's PdfDocument, written for this project: only the Meta holder,
// filled by the stand-in PDFView from PDFBox; no native document, nothing rendered.
package com.shockwave.pdfium;

/** Holds nothing itself; see {@link Meta}. */
public class PdfDocument {

    /**
     * A document's Info strings, null when absent; dates stay raw: D:20160324144500+09'00'.
     */
    public static class Meta {
        private final String title, subject, author, creator, producer, creationDate, modDate;

        public Meta(String title, String subject, String author, String creator, String producer,
                String creationDate, String modDate) {
            this.title = title;
            this.subject = subject;
            this.author = author;
            this.creator = creator;
            this.producer = producer;
            this.creationDate = creationDate;
            this.modDate = modDate;
        }

        public String getTitle() {
            return title;
        }

        public String getSubject() {
            return subject;
        }

        public String getAuthor() {
            return author;
        }

        public String getCreator() {
            return creator;
        }

        public String getProducer() {
            return producer;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getModDate() {
            return modDate;
        }
    }
}
