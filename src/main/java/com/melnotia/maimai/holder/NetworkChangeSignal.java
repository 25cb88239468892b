/*
 * Empty class; instances hold no data beyond their type.
 */
package com.melnotia.maimai.holder;

public class NetworkChangeSignal {
}
