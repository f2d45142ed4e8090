// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

/** How an argument of a routine passes its value. */
public enum ArgumentDirection { IN, OUT, INOUT, RETURN, TABLE }
