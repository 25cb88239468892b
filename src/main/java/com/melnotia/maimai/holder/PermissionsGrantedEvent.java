package com.melnotia.maimai.holder;

/**
 * Has no fields; posted by the splash screen once the start-up permissions are granted.
 */
public class PermissionsGrantedEvent {
}
