// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.indexing;

import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.KeyDescriptor;

/** An index over file contents that a plug-in registers (extension "fileBasedIndex"). */
public abstract class FileBasedIndexExtension<K, V> {
  /** The registered indexes (extension {@code fileBasedIndex}). */
  public static final com.intellij.openapi.extensions.ExtensionPointName<FileBasedIndexExtension<?, ?>> EXTENSION_POINT_NAME =
    new com.intellij.openapi.extensions.ExtensionPointName<>("com.intellij.fileBasedIndex");

  public abstract ID<K, V> getName();

  public abstract DataIndexer<K, V, FileContent> getIndexer();

  public abstract KeyDescriptor<K> getKeyDescriptor();

  public abstract DataExternalizer<V> getValueExternalizer();

  public abstract int getVersion();

  public abstract FileBasedIndex.InputFilter getInputFilter();

  public abstract boolean dependsOnFileContent();
}
