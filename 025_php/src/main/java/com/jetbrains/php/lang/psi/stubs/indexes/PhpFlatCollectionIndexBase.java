package com.jetbrains.php.lang.psi.stubs.indexes;

import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.php.lang.psi.PhpFile;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** An index that keeps one collection of names per PHP file, all under one key: callers go over every file's names. */
public abstract class PhpFlatCollectionIndexBase extends FileBasedIndexExtension<String, Set<String>> {
  /** The one key each file's names stand under. */
  private static final String KEY_NAME = "names";

  /** The names the file adds to the index. */
  protected abstract @NotNull Set<String> collect(@NotNull PhpFile file);

  /** Hands each file's names in the scope to the processor, until it returns false. */
  public static boolean processValues(@NotNull ID<String, Set<String>> indexId, @NotNull FileBasedIndex.ValueProcessor<? super Set<String>> processor,
                                      @NotNull GlobalSearchScope scope) {
    // No file filter is given; the scope alone limits the files. The walk stops as soon as the
    // processor returns false.
    return FileBasedIndex.getInstance().processValues(indexId, KEY_NAME, null, processor, scope);
  }

  @Override
  public @NotNull DataIndexer<String, Set<String>, FileContent> getIndexer() {
    return inputData -> {
      // Non-PHP files and files without names store nothing, so they never reach processors.
      if (!(inputData.getPsiFile() instanceof PhpFile)) return Map.of();
      Set<String> names = collect((PhpFile)inputData.getPsiFile());
      // `Map.of` rejects null, so `collect` must return a set, even an empty one.
      return names.isEmpty() ? Map.of() : Map.of(KEY_NAME, names);
    };
  }

  @Override
  public @NotNull KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @Override
  public @NotNull DataExternalizer<Set<String>> getValueExternalizer() {
    return StringSetDataExternalizer.INSTANCE;
  }

  @Override
  public FileBasedIndex.@NotNull InputFilter getInputFilter() {
    return PhpConstantNameIndex.PHP_INPUT_FILTER;
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }
}
