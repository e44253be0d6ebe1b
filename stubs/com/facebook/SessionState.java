package com.facebook;

/** Stand-in for the states of a Facebook session. */
public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}
