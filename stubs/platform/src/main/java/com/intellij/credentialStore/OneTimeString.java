// Stand-in of the host's API, written from this project's callers.
package com.intellij.credentialStore;

import org.jetbrains.annotations.NotNull;

/** A secret (a password) that is read once: the reader says whether it clears the secret as it reads. */
public final class OneTimeString implements CharSequence {
  private char[] myChars;

  public OneTimeString(@NotNull String value) {
    myChars = value.toCharArray();
  }

  /** The secret; with clear, it is gone once read and a second read fails. */
  public @NotNull String toString(boolean clear) {
    if (myChars == null) throw new IllegalStateException("The secret was read and cleared");
    String value = new String(myChars);
    if (clear) myChars = null;
    return value;
  }

  @Override
  public int length() {
    return myChars.length;
  }

  @Override
  public char charAt(int index) {
    return myChars[index];
  }

  @Override
  public @NotNull CharSequence subSequence(int start, int end) {
    return new String(myChars, start, end - start);
  }

  @Override
  public @NotNull String toString() {
    return toString(true);
  }
}
