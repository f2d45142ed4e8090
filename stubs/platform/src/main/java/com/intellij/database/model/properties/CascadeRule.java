// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model.properties;

/** What a foreign key does to the referencing rows when the referenced row is deleted or updated. */
@SuppressWarnings("unused")
public enum CascadeRule { restrict, cascade, set_null, no_action, set_default }
