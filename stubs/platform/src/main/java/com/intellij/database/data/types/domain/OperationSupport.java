// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types.domain;

/** Which comparisons a filter may use on a domain's values. */
public enum OperationSupport { SUPPORTS_NOTHING, SUPPORTS_EQUALITY, SUPPORTS_LIKE }
