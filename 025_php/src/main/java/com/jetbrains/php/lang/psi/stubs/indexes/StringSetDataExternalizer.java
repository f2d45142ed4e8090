/*
 * Serializes the string sets of the flat collection indexes as a count followed by each string,
 * and reads them back in the same order into a LinkedHashSet.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/** Writes a set of strings as its size and the strings, and reads it back. */
public final class StringSetDataExternalizer implements DataExternalizer<Set<String>> {
  public static final StringSetDataExternalizer INSTANCE = new StringSetDataExternalizer();

  private StringSetDataExternalizer() {
  }

  @Override
  public void save(DataOutput out, Set<String> value) throws IOException {
    // The count comes first so that read knows how many strings follow; for example, {"a", "b"} is
    // written as 2, "a", "b".
    out.writeInt(value.size());
    for (String s : value) out.writeUTF(s);
  }

  @Override
  public Set<String> read(DataInput in) throws IOException {
    Set<String> result = new LinkedHashSet<>();
    // Counts down from the stored size, so a size of 0 gives an empty set.
    for (int size = in.readInt(); size > 0; size--) result.add(in.readUTF());
    return result;
  }
}
