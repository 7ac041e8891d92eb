/*
 * Declares an empty class with no fields or methods.
 */
package com.pridanix.bean;

public class PlaceholderBean {
}
