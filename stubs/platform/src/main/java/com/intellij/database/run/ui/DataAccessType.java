// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.run.ui;

/** Whether a grid's values are read as the database has them or with the user's edits on top. */
public enum DataAccessType { DATABASE_DATA, DATA_WITH_MUTATIONS }
