/*
 * Indexes, for each class in a PHP file, the unused parameters of its own methods, excluding
 * private and phpdoc methods. Each entry is keyed by the method FQN, and the value is the set of
 * int keys returned by PhpUnusedParameterInspection.getUnusedParameters. Methods with no unused
 * parameters are left out, so an absent key means none were found. getUnusedParameters(Project,
 * Method) merges the sets stored for the method's FQN across all indexed files. Values are
 * serialized with the externalizer declared on PhpFunctionsWithNotCatchedDynamicPassedCallsIndex.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ObjectUtils;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.documentation.phpdoc.psi.PhpDocMethod;
import com.jetbrains.php.lang.inspections.PhpUnusedParameterInspection;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Method;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import gnu.trove.TIntHashSet;

import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;

public class PhpUnusedMethodParametersIndex extends FileBasedIndexExtension<String, TIntHashSet> {
  @NotNull
  public static final ID<String, TIntHashSet> KEY = ID.create("php.not.used.parameters");

  @NotNull
  @Override
  public ID<String, TIntHashSet> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public DataIndexer<String, TIntHashSet, FileContent> getIndexer() {
    return new DataIndexer<String, TIntHashSet, FileContent>() {
      @Override
      public @NotNull Map<String, TIntHashSet> map(@NotNull FileContent inputData) {
        PhpFile file = ObjectUtils.tryCast(inputData.getPsiFile(), PhpFile.class);
        // Non-PHP PSI produces no entries.
        if (file == null) return Collections.emptyMap();

        // If two methods in one file share an FQN, their sets are merged with union rather than
        // one replacing the other.
        return StreamEx.of(PhpPsiUtil.findAllClasses(file))
          .flatMap(c -> Stream.of(c.getOwnMethods()))
          .filter(Predicate.not(PhpDocMethod.class::isInstance))
          .filter(m -> !m.getAccess().isPrivate())
          .mapToEntry(PhpNamedElement::getFQN,
                      PhpUnusedMethodParametersIndex::getUnusedParameters)
          .filterValues(p -> !p.isEmpty())
          .toMap(PhpUnusedMethodParametersIndex::union);
      }
    };
  }

  /**
   * Builds a new set, so neither input set is modified.
   */
  private static TIntHashSet union(TIntHashSet a, TIntHashSet b) {
    TIntHashSet res = new TIntHashSet();
    a.forEach(res::add);
    b.forEach(res::add);
    return res;
  }

  private static TIntHashSet getUnusedParameters(Method m) {
    // The inspection is called with true as its third argument, and only the keys of its result
    // are kept.
    return new TIntHashSet(PhpUnusedParameterInspection.getUnusedParameters(m.getParameters(), m, true).keys());
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<TIntHashSet> getValueExternalizer() {
    return PhpFunctionsWithNotCatchedDynamicPassedCallsIndex.EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // The platform rebuilds the index when this value changes, so it must be raised whenever the
    // indexer logic or value format changes.
    return 0;
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  public static @NotNull TIntHashSet getUnusedParameters(Project project, @NotNull Method method) {
    TIntHashSet res = new TIntHashSet();
    // The callback returns true, so every file's value is visited. For example, {0} from one file
    // and {0, 2} from another give {0, 2}. An FQN with no entries yields an empty set.
    FileBasedIndex.getInstance().processValues(KEY, method.getFQN(), null, (file, value) -> {
         value.forEach(res::add);
         return true;
       },
       GlobalSearchScope.allScope(project));
    return res;
  }
}
