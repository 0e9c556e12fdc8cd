package io.realm;

/**
 * Part of the Realm stand-in (see Realm). The in-memory store has no file to compact, so the
 * callback is kept by the configuration and never asked.
 */
public interface CompactOnLaunchCallback {
    boolean shouldCompact(long totalBytes, long usedBytes);
}
