/*
 * Builds a file-based index that maps each class field's fully qualified name to a matcher made
 * from the field's default value, and looks that matcher up for a given field. The indexer visits
 * every class found in a PHP file and takes only the fields that class declares itself. It keeps
 * the matchers returned by the parameters index's factory and drops fields whose matcher is null.
 * Stored values go through the parameters index's externalizer, so this index shares that
 * serialized matcher format.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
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
import com.jetbrains.php.lang.psi.PhpPsiUtil;
import com.jetbrains.php.lang.psi.elements.Field;
import com.jetbrains.php.lang.psi.elements.PhpNamedElement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PhpFieldsDefaultValueMatcherIndex
  extends FileBasedIndexExtension<String, PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher> {

  /**
   * The static lookup below queries the index under this same ID.
   */
  @NonNls private static final ID<String, PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher> KEY =
    ID.create("php.fields.default.value.matchers");

  @Override
  public @NotNull ID<String, PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher> getName() {
    return KEY;
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }

  @Override
  public @NotNull DataIndexer<String, PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher, FileContent> getIndexer() {
    // nonNullValues runs before distinctKeys, so a field without a matcher cannot shadow a later
    // field of the same name. distinctKeys then keeps only the first entry for each name, so toMap
    // never meets a duplicate key.
    return inputData -> StreamEx
      .of(PhpPsiUtil.findAllClasses(inputData.getPsiFile()))
      .flatMap(c -> Arrays.stream(c.getOwnFields()))
      .mapToEntry(
        PhpNamedElement::getFQN,
        e -> PhpParametersDefaultValueMatchersIndex.createDefaultValueMatcher(e.getDefaultValue())
      )
      .nonNullValues()
      .distinctKeys()
      .toMap();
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
    // The platform rebuilds the stored data when this number changes.
    return 0;
  }

  @Nullable
  public static PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher getDefaultValueMatcher(@Nullable Field field) {
    if (field == null) {
      return null;
    }
    Project project = field.getProject();
    List<PhpParametersDefaultValueMatchersIndex.PhpParameterDefaultValueMatcher> values =
      FileBasedIndex.getInstance().getValues(KEY, field.getFQN(), GlobalSearchScope.allScope(project));
    return ContainerUtil.getOnlyItem(new HashSet<>(values));
  }
}
