// Stand-in of the host's API, written from this project's callers.
package com.intellij.psi.stubs;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.newvfs.ManagingFS;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.CommonProcessors;
import com.intellij.util.Processor;
import com.intellij.util.indexing.IdFilter;
import com.intellij.util.indexing.IdIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's stub indexes. The stand-in host reads no files of its own: a file is indexed when it is handed to
 * {@link #indexFile}, which builds the stubs of its stub-based PSI (each node whose type is an {@link IStubElementType}
 * that wants a stub) and records the keys each type's {@code indexStub} reports, in place of what the file had.
 */
public abstract class StubIndex {
  private static final StubIndex ourInstance = new StubIndex() { };

  /** Per index and key, the indexed elements, per file. */
  private final Map<StubIndexKey<?, ?>, Map<Object, Map<PsiFile, List<PsiElement>>>> myData = new ConcurrentHashMap<>();

  public static StubIndex getInstance() {
    return ourInstance;
  }

  public void indexFile(PsiFile file) {
    for (Map<Object, Map<PsiFile, List<PsiElement>>> index : myData.values()) {
      for (Map<PsiFile, List<PsiElement>> elements : index.values()) elements.remove(file);
    }
    indexChildren(file, file, null);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void indexChildren(PsiFile file, PsiElement element, StubElement<?> parentStub) {
    for (PsiElement child : element.getChildren()) {
      ASTNode node = child.getNode();
      StubElement<?> stub = parentStub;
      if (node != null && node.getElementType() instanceof IStubElementType && ((IStubElementType)node.getElementType()).shouldCreateStub(node)) {
        IStubElementType type = (IStubElementType)node.getElementType();
        stub = type.createStub(child, parentStub);
        type.indexStub(stub, new IndexSink() {
          @Override
          public <Psi extends PsiElement, K> void occurrence(StubIndexKey<K, Psi> indexKey, K value) {
            myData.computeIfAbsent(indexKey, k -> new ConcurrentHashMap<>())
              .computeIfAbsent(value, v -> new ConcurrentHashMap<>())
              .computeIfAbsent(file, f -> new ArrayList<>())
              .add(child);
          }
        });
      }
      indexChildren(file, child, stub);
    }
  }

  private static boolean isInScope(PsiFile file, GlobalSearchScope scope, IdFilter filter) {
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return scope == null && filter == null;
    if (filter != null && !filter.containsFileId(ManagingFS.getInstance().getFileId(virtualFile))) return false;
    return scope == null || scope.contains(virtualFile);
  }

  public <K, Psi extends PsiElement> boolean processElements(StubIndexKey<K, Psi> indexKey, K key, Project project, GlobalSearchScope scope,
                                                             Class<Psi> requiredClass, Processor<? super Psi> processor) {
    return processElements(indexKey, key, project, scope, null, requiredClass, processor);
  }

  /**
   * The project argument is not read here, so elements from every file handed to indexFile are
   * found whatever their project; the host's index answers only from that project's files. The
   * host passes no file that lacks a virtual file, while here such a file passes when both the
   * scope and the filter are null.
   */
  public <K, Psi extends PsiElement> boolean processElements(StubIndexKey<K, Psi> indexKey, K key, Project project, GlobalSearchScope scope,
                                                             IdFilter filter, Class<Psi> requiredClass, Processor<? super Psi> processor) {
    Map<PsiFile, List<PsiElement>> files = myData.getOrDefault(indexKey, Map.of()).getOrDefault(key, Map.of());
    for (Map.Entry<PsiFile, List<PsiElement>> entry : files.entrySet()) {
      if (!isInScope(entry.getKey(), scope, filter)) continue;
      for (PsiElement element : entry.getValue()) {
        if (requiredClass.isInstance(element) && !processor.process(requiredClass.cast(element))) return false;
      }
    }
    return true;
  }

  public static <K, Psi extends PsiElement> Collection<Psi> getElements(StubIndexKey<K, Psi> indexKey, K key, Project project,
                                                                       GlobalSearchScope scope, Class<Psi> requiredClass) {
    return getElements(indexKey, key, project, scope, null, requiredClass);
  }

  public static <K, Psi extends PsiElement> Collection<Psi> getElements(StubIndexKey<K, Psi> indexKey, K key, Project project,
                                                                       GlobalSearchScope scope, IdFilter filter, Class<Psi> requiredClass) {
    CommonProcessors.CollectProcessor<Psi> processor = new CommonProcessors.CollectProcessor<>();
    getInstance().processElements(indexKey, key, project, scope, filter, requiredClass, processor);
    return processor.getResults();
  }

  /** The keys some file has in the index. */
  public <K> Collection<K> getAllKeys(StubIndexKey<K, ?> indexKey, Project project) {
    // Keys whose files have all been reindexed away are left out here, while the host may still
    // report keys that no file holds any more. The project argument is ignored, so keys from every
    // indexed file count.
    List<K> keys = new ArrayList<>();
    myData.getOrDefault(indexKey, Map.of()).forEach((key, files) -> {
      if (!files.isEmpty()) {
        @SuppressWarnings("unchecked") K k = (K)key;
        keys.add(k);
      }
    });
    return keys;
  }

  /** The ids of the files in the scope that have the key in the index. */
  public <K> IdIterator getContainingIds(StubIndexKey<K, ?> indexKey, K key, Project project, GlobalSearchScope scope) {
    Set<Integer> ids = new LinkedHashSet<>();
    // As in processElements, the project is not used, and files without a virtual file are skipped
    // because they have no id.
    myData.getOrDefault(indexKey, Map.of()).getOrDefault(key, Map.of()).forEach((file, elements) -> {
      VirtualFile virtualFile = file.getVirtualFile();
      if (virtualFile != null && (scope == null || scope.contains(virtualFile))) ids.add(ManagingFS.getInstance().getFileId(virtualFile));
    });
    List<Integer> list = new ArrayList<>(ids);
    return new IdIterator() {
      private int myIndex;

      @Override
      public boolean hasNext() {
        return myIndex < list.size();
      }

      @Override
      public int next() {
        return list.get(myIndex++);
      }

      @Override
      public int size() {
        return list.size();
      }
    };
  }
}
