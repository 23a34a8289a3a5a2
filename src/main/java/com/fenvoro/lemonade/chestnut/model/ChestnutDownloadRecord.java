/*
 * Immutable holder for one download's state: id, name, timestamp, location, status text, current
 * and total byte counts, progress value, error message and MIME type, all set once by the
 * constructor.
 */
package com.fenvoro.lemonade.chestnut.model;

public class ChestnutDownloadRecord {
    final float progress;
    final long currentSize;
    final long totalSize;
    final long timestamp;
    final long id;
    final String name;
    final String location;
    final String status;
    final String errorMsg;
    final String mimeType;

    /**
     * Parameters come in a different order from the field declarations, so callers must follow
     * this list.
     */
    public ChestnutDownloadRecord(long id, String name, long timestamp, String location, String status,
                                  long currentSize, long totalSize, float progress, String errorMsg, String mimeType) {
        this.id = id;
        this.name = name;
        this.timestamp = timestamp;
        this.location = location;
        this.status = status;
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.progress = progress;
        this.errorMsg = errorMsg;
        this.mimeType = mimeType;
    }
}
