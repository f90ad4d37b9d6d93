package components;

/** The heartbeat controller component; only its type is used, as a container key. */
public interface HeartBeatController {
}
