package com.melnotia.appupdate.event;

/**
 * Posted on EventBus when no update dialog is shown, or when the shown one is closed, so the next
 * launch dialog (popups, daily task) can follow.
 */
public class UpdateDismissEvent {
}
