package upload;

/** Told how many bytes of an upload have been sent out of the total. */
public interface UploadProgressListener {
    void onProgress(long sentBytes, long totalBytes);
}
