package p5;

/** The heartbeat controller component; only its type is used, as a container key. */
public interface f_2 {
}
