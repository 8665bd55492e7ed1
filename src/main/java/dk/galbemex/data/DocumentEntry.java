package dk.galbemex.data;

/** A child document of a chosen folder, as the document provider lists it. */
public final class DocumentEntry {
    public final String documentId;
    public final String displayName;
    public final String mimeType;

    public DocumentEntry(String documentId, String displayName, String mimeType) {
        this.documentId = documentId;
        this.displayName = displayName;
        this.mimeType = mimeType;
    }
}
