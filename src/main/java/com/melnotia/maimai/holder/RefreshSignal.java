/*
 * Has no fields, so an instance carries nothing but its type.
 */
package com.melnotia.maimai.holder;

public class RefreshSignal {
}
