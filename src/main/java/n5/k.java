package n5;

/** What an upload sends with its body: the auth token (null for none) and the content type. */
public final class k {
    public final String authToken;
    public final String contentType;

    public k(String authToken, String contentType) {
        this.authToken = authToken;
        this.contentType = contentType;
    }
}
