/*
 * Stand-in for the Facebook SDK's sharing: what a finished share gives back.
 */
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
