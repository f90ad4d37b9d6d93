package upload;

/** What an upload sends with its body: the auth token (null for none) and the content type. */
public final class UploadInfo {
    public final String authToken;
    public final String contentType;

    public UploadInfo(String authToken, String contentType) {
        this.authToken = authToken;
        this.contentType = contentType;
    }
}
