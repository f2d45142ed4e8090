/*
 * Indexes a PHP file's top-level constants by fully qualified name. Each constant's value goes
 * through the parameters index's matcher factory, and the static method reads the resulting
 * matcher back for a given constant. Only the file's top-level definitions that are Constant
 * instances are considered, and a file whose PSI is not a PhpFile contributes nothing. Values use
 * the parameters index's externalizer, which is the same format the fields index stores. The
 * lookup collects the values for the name across project and library scope and returns a result
 * only when exactly one distinct matcher is found.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.elements.Constant;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFileConstantsDefaultValueMatcherIndex
  extends FileBasedIndexExtension<String, PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher> {

  /**
   * The indexer output and getDefaultValueMatcher both use this ID.
   */
  @NonNls private static final ID<String, PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher> KEY =
    ID.create("php.file.constants.default.value.matchers");

  @Override
  public @NotNull ID<String, PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher> getName() {
    return KEY;
  }

  @Override
  public @NotNull DataIndexer<String, PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher, FileContent> getIndexer() {
    return inputData -> {
      PsiFile psiFile = inputData.getPsiFile();
      // This guards the cast below, and any other kind of PSI file yields an empty map rather than
      // an exception.
      if (!(psiFile instanceof PhpFile)) {
        return Collections.emptyMap();
      }
      // Non-constant top-level definitions are filtered out and null matchers are dropped before
      // distinctKeys. distinctKeys keeps the first constant with a given name, so a constant
      // defined twice in one file does not make toMap throw.
      return StreamEx
        .of(((PhpFile)psiFile).getTopLevelDefs().values())
        .select(Constant.class)
        .mapToEntry(
          PhpNamedElement::getFQN,
          c -> PhpParametersDefaultValueMatchersIndex.createDefaultValueMatcher(c.getValue())
        )
        .nonNullValues()
        .distinctKeys().toMap();
    };
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull DataExternalizer<PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher> getValueExternalizer() {
    return PhpParametersDefaultValueMatchersIndex.MATCHER_EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // The platform reindexes when this number changes.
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

  @Nullable
  public static PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher getDefaultValueMatcher(@Nullable Constant constant) {
    if (constant == null) {
      return null;
    }
    Project project = constant.getProject();
    List<PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher> values =
      FileBasedIndex.getInstance().getValues(KEY, constant.getFQN(), GlobalSearchScope.allScope(project));
    return ContainerUtil.getOnlyItem(new HashSet<>(values));
  }
}
