// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.indexing;

import java.util.Map;

/** Maps one input (a file's content) to the index's keys and values. */
@FunctionalInterface
public interface DataIndexer<Key, Value, Data> {
  Map<Key, Value> map(Data inputData);
}
