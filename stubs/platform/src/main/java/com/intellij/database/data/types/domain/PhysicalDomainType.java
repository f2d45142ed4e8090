// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.data.types.domain;

/** What a domain's values are, as the grid stores them. */
public enum PhysicalDomainType { UNKNOWN, DATE, TIMESTAMP, BINARY }
