// Stand-in of the host's API, written from this project's callers.
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's indexes over file contents. The stand-in host reads no files of its own: each file is indexed when it is
 * handed to {@link #indexFile}, and what the indexers found is kept per index and file.
 */
public abstract class FileBasedIndex {
  private static final FileBasedIndex ourInstance = new FileBasedIndex() { };
  private final Map<ID<?, ?>, Map<VirtualFile, Map<?, ?>>> myData = new ConcurrentHashMap<>();

  public static FileBasedIndex getInstance() {
    return ourInstance;
  }

  /** Runs the index's indexer over the content of a file that its input filter accepts, replacing what it found before. */
  public <K, V> void indexFile(FileBasedIndexExtension<K, V> extension, FileContent content) {
    Map<VirtualFile, Map<?, ?>> files = myData.computeIfAbsent(extension.getName(), id -> new ConcurrentHashMap<>());
    files.remove(content.getFile());
    if (extension.getInputFilter().acceptInput(content.getFile())) {
      files.put(content.getFile(), extension.getIndexer().map(content));
    }
  }

  /** The files in the scope whose indexed data has the key. */
  public <K> Collection<VirtualFile> getContainingFiles(ID<K, ?> indexId, K dataKey, GlobalSearchScope filter) {
    List<VirtualFile> result = new ArrayList<>();
    myData.getOrDefault(indexId, Map.of()).forEach((file, data) -> {
      if (data.containsKey(dataKey) && filter.contains(file)) result.add(file);
    });
    return result;
  }

  /** Which files an index reads. */
  @FunctionalInterface
  public interface InputFilter {
    boolean acceptInput(VirtualFile file);
  }
}
