/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/** A lock per key, within this process. */
public class DLock {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private static final Map<String, String> HOLDERS = new ConcurrentHashMap<>();
    private final String key;
    private final String description;
    private boolean locked;

    private DLock(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public static DLock create(String key, String description) {
        return new DLock(key, description);
    }

    public boolean tryLock(long timeoutMillis) {
        try {
            // Held only in this process's static map, so other processes are not excluded, unlike
            // the platform's distributed lock.
            locked = LOCKS.computeIfAbsent(key, k -> new ReentrantLock()).tryLock(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        if (locked) {
            HOLDERS.put(key, description + " (" + Thread.currentThread().getName() + ")");
        }
        return locked;
    }

    public void unlock() {
        if (locked) {
            HOLDERS.remove(key);
            LOCKS.get(key).unlock();
            locked = false;
        }
    }

    public static String getLockInfo(String key) {
        return HOLDERS.getOrDefault(key, "not held");
    }
}
