// Stand-in of the host's API, written from this project's callers.
package com.intellij.model.search;

/** Which kind of text a word search looks in. */
public enum SearchContext { IN_CODE, IN_CODE_HOSTED_LANGUAGES, IN_COMMENTS, IN_STRINGS, IN_PLAIN_TEXT }
