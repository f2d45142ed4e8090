// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.io;

import java.nio.file.Path;

/** Settings of a {@link PersistentMapImpl}: its file, key and value externalizers and flags. */
public final class PersistentMapBuilder<Key, Value> {
  private final Path myFile;
  private final KeyDescriptor<Key> myKeyDescriptor;
  private final DataExternalizer<Value> myValueExternalizer;
  private boolean myReadonly;
  private boolean myCompactOnClose;

  private PersistentMapBuilder(Path file, KeyDescriptor<Key> keyDescriptor, DataExternalizer<Value> valueExternalizer) {
    myFile = file;
    myKeyDescriptor = keyDescriptor;
    myValueExternalizer = valueExternalizer;
  }

  /**
   * The platform's builder also has build(); here the map comes only from passing the builder to
   * the PersistentMapImpl constructor.
   */
  public static <Key, Value> PersistentMapBuilder<Key, Value> newBuilder(Path file,
                                                                         KeyDescriptor<Key> keyDescriptor,
                                                                         DataExternalizer<Value> valueExternalizer) {
    return new PersistentMapBuilder<>(file, keyDescriptor, valueExternalizer);
  }

  public PersistentMapBuilder<Key, Value> withReadonly(boolean readonly) {
    myReadonly = readonly;
    return this;
  }

  public PersistentMapBuilder<Key, Value> withCompactOnClose(boolean compactOnClose) {
    myCompactOnClose = compactOnClose;
    return this;
  }

  Path getFile() {
    return myFile;
  }

  KeyDescriptor<Key> getKeyDescriptor() {
    return myKeyDescriptor;
  }

  DataExternalizer<Value> getValueExternalizer() {
    return myValueExternalizer;
  }

  boolean isReadonly() {
    return myReadonly;
  }

  boolean isCompactOnClose() {
    return myCompactOnClose;
  }
}
