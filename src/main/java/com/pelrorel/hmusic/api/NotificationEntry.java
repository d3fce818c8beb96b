package com.pelrorel.hmusic.api;

/**
 * A local notification: its text and how long after the previous one it is due.
 */
public class NotificationEntry {
    public long id;
    public String title;
    public String message;
    public long delayMillis;
}
