package lib.net.http;

/**
 * Stand-in for the unserved HTTP helper library: a screen that owns a request key, which it hands
 * to {@link HttpTaskHandler#removeTask} when it is destroyed.
 */
public interface HttpCycleContext {
    String getHttpTaskKey();
}
