// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

/** When a trigger fires: before, after or instead of the change, once per row or once per statement. */
public enum TrigTurn { BEFORE_ROW, AFTER_ROW, INSTEAD_ROW, BEFORE_STATEMENT, AFTER_STATEMENT, INSTEAD_STATEMENT }
