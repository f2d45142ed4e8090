/*
 * Serializes a string set for an index as an int count followed by each string in modified UTF-8.
 * It reads the set back into a HashSet presized to that count, so iteration order is not kept.
 */
package com.intellij.httpClient.http.request.index;

import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/** Stores a set of strings as its size followed by each string. */
public class HttpRequestStringsExternalizer implements DataExternalizer<Set<String>> {
  @Override
  public void save(DataOutput out, Set<String> value) throws IOException {
    out.writeInt(value.size());
    for (String s : value) out.writeUTF(s);
  }

  @Override
  public Set<String> read(DataInput in) throws IOException {
    int size = in.readInt();
    Set<String> result = new HashSet<>(size);
    for (int i = 0; i < size; i++) result.add(in.readUTF());
    return result;
  }
}
