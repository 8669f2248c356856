/*
 * Lists three screen size categories as plain enum constants with no fields.
 */
package com.zaltatro.community.util;

public enum ScreenSize {

    HSCREEN,

    MSCREEN,

    LSCREEN;

}
