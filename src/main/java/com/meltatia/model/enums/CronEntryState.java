/*
 * Three states for a cron entry; unknown is the first constant, with ordinal zero.
 */
package com.meltatia.model.enums;

public enum CronEntryState {
    unknown,
    created,
    sent
}
