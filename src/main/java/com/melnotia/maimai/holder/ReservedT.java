package com.melnotia.maimai.holder;

/**
 * Has no fields; posted after a gold exchange so the wallet reloads its balance.
 */
public class ReservedT {
}
