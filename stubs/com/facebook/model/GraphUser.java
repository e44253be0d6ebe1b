package com.facebook.model;

/** Stand-in for the Facebook user that a me-request gives. */
public interface GraphUser {
    String getId();

    String getName();
}
