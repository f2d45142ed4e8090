package com.intellij.javascript.jest.scope;

/** What a Jest run configuration runs: all tests, the tests of a folder, of a file, one suite or one test. */
public enum JestScopeKind {
  /**
   * ALL is the scope of newly built settings.
   */
  ALL, DIRECTORY, TEST_FILE, SUITE, TEST
}
