package n5;

/** Told how many bytes of an upload have been sent out of the total. */
public interface j_2 {
    void a(long sentBytes, long totalBytes);
}
