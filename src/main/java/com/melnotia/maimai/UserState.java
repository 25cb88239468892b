package com.melnotia.maimai;

/**
 * State of the signed-in account that lives only in memory and starts again in each new process.
 */
public class UserState {
    /**
     * End of the account ban in seconds since the epoch; 0 or below means not banned. Set when a
     * ban arrives and cleared once the login page has shown the ban dialog.
     */
    public static long banTime = 0;
}
