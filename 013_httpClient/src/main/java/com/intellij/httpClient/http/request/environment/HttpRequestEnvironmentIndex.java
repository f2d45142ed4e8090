/*
 * Builds a file-based index over environment JSON files: each top-level property whose value is an
 * object becomes a key (the environment name), mapped to the set of that object's non-empty
 * property names (its variable names). The indexer maps one parsed file to that map,
 * readEnvVariables extracts each name set, and the key descriptor and value externalizer persist
 * the keys and sets. Files are chosen by HttpRequestEnvironmentInputFilter, and the result is
 * derived from file content, so changed files are re-indexed.
 */
package com.intellij.httpClient.http.request.environment;

import com.intellij.httpClient.http.request.index.HttpRequestStringsExternalizer;
import com.intellij.json.psi.JsonFile;
import com.intellij.json.psi.JsonObject;
import com.intellij.json.psi.JsonProperty;
import com.intellij.json.psi.JsonValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.io.DataExternalizer;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class HttpRequestEnvironmentIndex extends FileBasedIndexExtension<String, Set<String>> {
  /**
   * Identifier under which callers query this index, with environment names as keys and
   * variable-name sets as values.
   */
  public static final ID<String, Set<String>> INDEX_ID = ID.create("http.request.execution.environment");

  @NotNull
  @Override
  public ID<String, Set<String>> getName() {
    return INDEX_ID;
  }

  @NotNull
  @Override
  public DataIndexer<String, Set<String>, FileContent> getIndexer() {
    // Example: {"dev": {"host": "a", "": 1}, "prod": 5} maps to {dev=[host]}, because "prod" is
    // not an object and the empty name is dropped.
    return new DataIndexer<>() {
      @NotNull
      @Override
      public Map<String, Set<String>> map(@NotNull FileContent inputData) {
        PsiFile file = inputData.getPsiFile();
        // The input filter is expected to admit only JSON files; any other PSI type fails this
        // assertion when assertions are enabled.
        assert file instanceof JsonFile;

        JsonValue root = ((JsonFile)file).getTopLevelValue();
        // A top-level array, a scalar or an empty document yields no entries rather than an error.
        if (!(root instanceof JsonObject)) return Collections.emptyMap();

        Map<String, Set<String>> result = new HashMap<>();
        List<JsonProperty> envProperties = ((JsonObject)root).getPropertyList();
        for (JsonProperty environment : envProperties) {
          JsonValue value = environment.getValue();
          if (!(value instanceof JsonObject)) continue;

          // If the same environment name appears twice, the later property overwrites the earlier
          // one in the HashMap.
          result.put(environment.getName(), readEnvVariables((JsonObject)value));
        }
        return result;
      }
    };
  }

  @NotNull
  private static Set<String> readEnvVariables(@NotNull JsonObject obj) {
    List<JsonProperty> variables = obj.getPropertyList();
    // Returns the shared empty set without building a stream when the environment has no
    // variables.
    if (variables.isEmpty()) return Collections.emptySet();
    // nullize turns empty names into null so the filter drops them, and collecting to a set merges
    // repeated variable names.
    return variables.stream()
      .map(v -> StringUtil.nullize(v.getName()))
      .filter(Objects::nonNull)
      .collect(Collectors.toSet());
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public DataExternalizer<Set<String>> getValueExternalizer() {
    return new HttpRequestStringsExternalizer();
  }

  @Override
  public int getVersion() {
    // Must be increased whenever the stored key or value format or the indexing logic changes, so
    // the platform discards stale data and rebuilds.
    return 2;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return new HttpRequestEnvironmentInputFilter();
  }

  @Override
  public boolean dependsOnFileContent() {
    return true;
  }
}
