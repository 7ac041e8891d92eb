/*
 * Stand-in for the Facebook SDK: the stand-in has no profiles, so no change is ever reported.
 */
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
    }
}
