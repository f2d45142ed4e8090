package com.jetbrains.php.lang.psi.resolve.types;

import com.intellij.util.io.DataExternalizer;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * What a meta file ({@code .phpstorm.meta.php}) maps the arguments of one function to: for an argument position, the
 * types a key given there stands for, such as {@code 'user' => \App\User::class}.
 */
public class PhpMetaTypeMappingsTable {
  /**
   * Shared by everyone who uses it, so nothing may be put into it.
   */
  public static final PhpMetaTypeMappingsTable EMPTY = new PhpMetaTypeMappingsTable();

  /**
   * Layout: index count, then per index the index, key count, and per key the key, type count and
   * types. For example, `{0: {'user': [\App\User]}}` writes 1, 0, 1, "user", 1, "\App\User".
   * `writeUTF` throws for strings over 65535 encoded bytes.
   */
  public static final DataExternalizer<PhpMetaTypeMappingsTable> EXTERNALIZER = new DataExternalizer<>() {
    @Override
    public void save(DataOutput out, PhpMetaTypeMappingsTable table) throws IOException {
      out.writeInt(table.myMappings.size());
      for (Map.Entry<Integer, Map<String, Set<String>>> byIndex : table.myMappings.entrySet()) {
        out.writeInt(byIndex.getKey());
        out.writeInt(byIndex.getValue().size());
        for (Map.Entry<String, Set<String>> entry : byIndex.getValue().entrySet()) {
          out.writeUTF(entry.getKey());
          out.writeInt(entry.getValue().size());
          for (String type : entry.getValue()) out.writeUTF(type);
        }
      }
    }

    @Override
    public PhpMetaTypeMappingsTable read(DataInput in) throws IOException {
      PhpMetaTypeMappingsTable table = new PhpMetaTypeMappingsTable();
      // Reads in exactly the order `save` writes. It rebuilds through `put`, so a repeated type
      // collapses into one.
      for (int indexes = in.readInt(); indexes > 0; indexes--) {
        int index = in.readInt();
        for (int keys = in.readInt(); keys > 0; keys--) {
          String key = in.readUTF();
          for (int types = in.readInt(); types > 0; types--) table.put(index, key, in.readUTF());
        }
      }
      return table;
    }
  };

  /**
   * Tree maps keep positions and keys sorted, so the saved bytes and `toString` do not depend on
   * insertion order.
   */
  private final Map<Integer, Map<String, Set<String>>> myMappings = new TreeMap<>();

  /** Maps the key given at the argument position to the type. */
  public void put(int argumentIndex, String key, String type) {
    // A repeated type for the same position and key is kept once, in first-insertion order.
    myMappings.computeIfAbsent(argumentIndex, i -> new TreeMap<>()).computeIfAbsent(key, k -> new LinkedHashSet<>()).add(type);
  }

  public void putAll(PhpMetaTypeMappingsTable other) {
    other.myMappings.forEach((index, byKey) -> byKey.forEach((key, types) -> types.forEach(type -> put(index, key, type))));
  }

  /** The types the key stands for at any argument position. */
  public Collection<String> get(String key) {
    Set<String> types = new LinkedHashSet<>();
    // Positions are merged in ascending order and duplicates are dropped. A key mapped nowhere
    // gives an empty set.
    for (Map<String, Set<String>> byKey : myMappings.values()) types.addAll(byKey.getOrDefault(key, Set.of()));
    return types;
  }

  /** The types the key stands for at the argument position. */
  public Collection<String> get(String key, int argumentIndex) {
    // An empty set when the position or the key is unmapped; never null.
    return myMappings.getOrDefault(argumentIndex, Map.of()).getOrDefault(key, Set.of());
  }

  /** The keys mapped at any argument position. */
  public Set<String> getKeys() {
    Set<String> keys = new LinkedHashSet<>();
    for (Map<String, Set<String>> byKey : myMappings.values()) keys.addAll(byKey.keySet());
    return keys;
  }

  public boolean isEmpty() {
    return myMappings.isEmpty();
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PhpMetaTypeMappingsTable && myMappings.equals(((PhpMetaTypeMappingsTable)o).myMappings);
  }

  @Override
  public int hashCode() {
    return myMappings.hashCode();
  }

  @Override
  public String toString() {
    return myMappings.toString();
  }
}
