/*
 * Holds two process-wide mutable strings, one for a school and one for a structure, and both start
 * empty.
 */
package com.rentevel.crowdpark;

public class CurrentConstants {
    public static String CURRENT_SCHOOL = "";
    public static String CURRENT_STRUCTURE = "";
}
