/*
 * Builds a file-based index that maps string keys to PhpMetaTypeMappingsTable values for PHP files
 * that PhpParameterBasedTypeProvider treats as meta files. For each such file, the indexer merges
 * the maps from the new-style and the legacy meta builders. Keys are stored as enumerated strings,
 * and values use the table's own externalizer. The static getMap(Project) does not read this
 * index. It merges the tables supplied by every registered PhpMetaTableProvider extension.
 */
package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.PhpFileType;
import com.jetbrains.php.lang.psi.PhpFile;
import com.jetbrains.php.lang.psi.resolve.types.PhpMetaTypeMappingsTable;
import com.jetbrains.php.lang.psi.resolve.types.PhpPBMetaBuilderLegacy;
import com.jetbrains.php.lang.psi.resolve.types.PhpPBMetaBuilderNew;
import com.jetbrains.php.lang.psi.resolve.types.PhpParameterBasedTypeProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PhpMetaTypeInferenceMappingIndex extends FileBasedIndexExtension<String, PhpMetaTypeMappingsTable> {
  @NonNls public final static ID<String, PhpMetaTypeMappingsTable> KEY = ID.create("php.meta.type.inference.mapping");

  @NotNull
  @Override
  public ID<String, PhpMetaTypeMappingsTable> getName() {
    return KEY;
  }

  @NotNull
  @Override
  public DataIndexer<String, PhpMetaTypeMappingsTable, FileContent> getIndexer() {
    // PSI that is not a PhpFile yields an empty map, so nothing is stored for that file.
    return inputData -> {
      Map<String, PhpMetaTypeMappingsTable> map = new HashMap<>();
      PsiFile file = inputData.getPsiFile();
      if (file instanceof PhpFile) {
        // The legacy map is applied after the new one, so when both builders produce the same key,
        // HashMap.putAll keeps the legacy table.
        map.putAll(PhpPBMetaBuilderNew.getMap(Collections.singleton(file)));
        map.putAll(PhpPBMetaBuilderLegacy.getMap(Collections.singleton(file)));
      }
      return map;
    };
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<PhpMetaTypeMappingsTable> getValueExternalizer() {
    return PhpMetaTypeMappingsTable.EXTERNALIZER;
  }

  @Override
  public int getVersion() {
    // The platform rebuilds the index whenever this number changes, so it must be raised whenever
    // the indexer output or the value format changes.
    return 7;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return new DefaultFileTypeSpecificInputFilter(PhpFileType.INSTANCE) {
      @Override
      public boolean acceptInput(@NotNull VirtualFile file) {
        // Both conditions must hold: the shared PHP input filter and the meta-file check.
        return PhpConstantNameIndex.PHP_INPUT_FILTER.acceptInput(file) &&
               PhpParameterBasedTypeProvider.isMeta(file);
      }
    };
  }

  @Override
  public boolean dependsOnFileContent() {
    // The indexer needs the parsed PSI, so file content is required, not just the file name.
    return true;
  }

  public static Map<String, PhpMetaTypeMappingsTable> getMap(Project project) {
    // Providers are visited in extension order, and a later provider's table replaces an earlier
    // one under the same key.
    Map<String, PhpMetaTypeMappingsTable> map = new HashMap<>();
    for (PhpMetaTableProvider e : PhpMetaTableProvider.EP_NAME.getExtensions()) {
      map.putAll(e.getTable(project));
    }
    return map;
  }
}
