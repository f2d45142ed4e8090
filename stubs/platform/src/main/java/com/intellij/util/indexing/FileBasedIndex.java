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

  /** The keys some file has in the index. */
  public <K> Collection<K> getAllKeys(ID<K, ?> indexId, com.intellij.openapi.project.Project project) {
    // This stub ignores the project and returns keys of every indexed file, unlike the platform,
    // which limits them to the project's files.
    java.util.Set<K> keys = new java.util.LinkedHashSet<>();
    myData.getOrDefault(indexId, Map.of()).values().forEach(data -> {
      @SuppressWarnings("unchecked") Collection<K> fileKeys = (Collection<K>)data.keySet();
      keys.addAll(fileKeys);
    });
    return keys;
  }

  /** The values the index keeps under the key, for each file in the scope that has it. */
  @SuppressWarnings("unchecked")
  public <K, V> List<V> getValues(ID<K, V> indexId, K dataKey, GlobalSearchScope filter) {
    List<V> result = new ArrayList<>();
    myData.getOrDefault(indexId, Map.of()).forEach((file, data) -> {
      if (data.containsKey(dataKey) && filter.contains(file)) result.add((V)data.get(dataKey));
    });
    return result;
  }

  /** Hands each file's value under the key to the processor, in the scope (and only the file when one is given), until it returns false. */
  @SuppressWarnings("unchecked")
  public <K, V> boolean processValues(ID<K, V> indexId, K dataKey, VirtualFile inFile, ValueProcessor<? super V> processor,
                                      GlobalSearchScope filter) {
    for (Map.Entry<VirtualFile, Map<?, ?>> entry : myData.getOrDefault(indexId, Map.of()).entrySet()) {
      VirtualFile file = entry.getKey();
      if ((inFile != null && !inFile.equals(file)) || !filter.contains(file) || !entry.getValue().containsKey(dataKey)) continue;
      if (!processor.process(file, (V)entry.getValue().get(dataKey))) return false;
    }
    return true;
  }

  /** Takes a file's value of an index. */
  @FunctionalInterface
  public interface ValueProcessor<V> {
    boolean process(VirtualFile file, V value);
  }

  /** Which files an index reads. */
  @FunctionalInterface
  public interface InputFilter {
    boolean acceptInput(VirtualFile file);
  }
}
