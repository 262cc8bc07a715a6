/*
 * Single callback that carries the new lock-screen state and the tag of where it was switched.
 */
package com.obralix.weather.radar.widget.weather.listeners;

/**
 * Told when the lock-screen setting is switched; tag is "LOCK_HOME" or "LOCK_SETTINGS".
 */
public interface LockStateListener {
    void onLockStateChanged(boolean locked, String tag);
}
