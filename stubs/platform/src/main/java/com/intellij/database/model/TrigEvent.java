// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

/** A change that fires a trigger. */
public enum TrigEvent { INSERT, UPDATE, DELETE, TRUNCATE }
