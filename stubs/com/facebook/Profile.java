/*
 * Stand-in for the Facebook SDK: the signed-in user's profile, which the stand-in never fills.
 */
package com.facebook;

public class Profile {
}
