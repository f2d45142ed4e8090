// Stand-in of the host's database model engine, written from this project's callers.
package com.intellij.database.model.properties;

import com.intellij.credentialStore.OneTimeString;
import com.intellij.database.Dbms;
import com.intellij.database.model.ArgumentDirection;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.TrigEvent;
import com.intellij.database.model.TrigTurn;
import com.intellij.database.util.Version;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

/**
 * Turns property values into the text a model exports and back, and packs small values (flags, enums) into the
 * bits of one number. A list is written as its items separated by commas, a comma or backslash in an item
 * escaped by a backslash.
 */
public class PropertyConverter {
  public static final Class<String> T_STRING = String.class;
  public static final Class<Boolean> T_BOOLEAN = Boolean.class;
  public static final Class<Long> T_LONG = Long.class;
  public static final Class<Integer> T_INT = Integer.class;
  public static final Class<Short> T_SHORT = Short.class;
  public static final Class<Float> T_FLOAT = Float.class;
  public static final Class<Double> T_DOUBLE = Double.class;
  public static final Class<RoutineSqlAccess> T_ROUTINE_SQL_ACCESS = RoutineSqlAccess.class;
  public static final Class<DataType> T_DATA_TYPE = DataType.class;
  public static final Class<OneTimeString> T_ONE_TIME_STRING = OneTimeString.class;

  protected PropertyConverter() {
  }

  // packed values: each value takes the bits of its mask, starting at its shift

  public static int prepareCompact(int value, int shift, int mask) {
    return (value << shift) & mask;
  }

  public static int extractCompact(int packed, int shift, int mask) {
    return (packed & mask) >>> shift;
  }

  public static int applyCompact(int packed, int value, int shift, int mask) {
    return (packed & ~mask) | prepareCompact(value, shift, mask);
  }

  public static int compactBoolean(boolean value) {
    return value ? 1 : 0;
  }

  public static boolean extractBoolean(int value) {
    return value != 0;
  }

  public static int compactEnum(@NotNull Enum<?> value) {
    return value.ordinal();
  }

  public static <E extends Enum<E>> @NotNull E extractEnum(int value, @NotNull Class<E> type) {
    return type.getEnumConstants()[value];
  }

  public static int compactNullableEnum(@Nullable Enum<?> value) {
    return value == null ? 0 : value.ordinal() + 1;
  }

  public static <E extends Enum<E>> @Nullable E extractNullableEnum(int value, @NotNull Class<E> type) {
    return value == 0 ? null : type.getEnumConstants()[value - 1];
  }

  // single values

  public static @NotNull String export(@NotNull String value) {
    return value;
  }

  public static @NotNull String export(boolean value) {
    return String.valueOf(value);
  }

  public static @NotNull String export(long value) {
    return String.valueOf(value);
  }

  public static @NotNull String export(int value) {
    return String.valueOf(value);
  }

  public static @NotNull String export(short value) {
    return String.valueOf(value);
  }

  public static @NotNull String export(float value) {
    return String.valueOf(value);
  }

  public static @NotNull String export(double value) {
    return String.valueOf(value);
  }

  public static @NotNull String export(@NotNull Enum<?> value) {
    return value.name();
  }

  public static @NotNull String export(@NotNull DataType value) {
    return value.getSpecification();
  }

  public static @NotNull String export(@NotNull Version value) {
    return value.toString();
  }

  public static @NotNull String export(@NotNull Date value) {
    return value.toInstant().toString();
  }

  public static @NotNull String export(@NotNull SequenceIdentity value) {
    return value.toString();
  }

  /** The grants, each as its text. */
  public static @NotNull String export(@NotNull Grants<?> value) {
    List<String> items = new ArrayList<>();
    for (Object grant : value) items.add(String.valueOf(grant));
    return exportListOfString(items);
  }

  /** Any value of a property, by its type. */
  public static @NotNull String exportValue(@NotNull Object value) {
    if (value instanceof Boolean b) return export(b.booleanValue());
    if (value instanceof Enum<?> e) return export(e);
    if (value instanceof DataType t) return export(t);
    if (value instanceof Date d) return export(d);
    if (value instanceof Grants<?> g) return export(g);
    if (value instanceof Collection<?> c) {
      List<String> items = new ArrayList<>();
      for (Object o : c) items.add(exportValue(o));
      return exportListOfString(items);
    }
    return String.valueOf(value);
  }

  public static @NotNull String importString(@NotNull String text) {
    return text;
  }

  public static boolean importBoolean(@NotNull String text) {
    return Boolean.parseBoolean(text);
  }

  public static long importLong(@NotNull String text) {
    return Long.parseLong(text);
  }

  public static int importInt(@NotNull String text) {
    return Integer.parseInt(text);
  }

  public static short importShort(@NotNull String text) {
    return Short.parseShort(text);
  }

  public static float importFloat(@NotNull String text) {
    return Float.parseFloat(text);
  }

  public static double importDouble(@NotNull String text) {
    return Double.parseDouble(text);
  }

  public static <E extends Enum<E>> @NotNull E importEnum(@NotNull String text, @NotNull Class<E> type) {
    return Enum.valueOf(type, text);
  }

  public static @NotNull DataType importDataType(@NotNull String text) {
    return DataTypeFactory.of(text);
  }

  public static @NotNull Version importVersion(@NotNull String text) {
    String[] parts = text.split("\\.");
    return Version.of(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
  }

  public static @NotNull Date importDate(@NotNull String text) {
    return Date.from(Instant.parse(text));
  }

  public static @NotNull Dbms importDbms(@NotNull String text) {
    return importEnum(text, Dbms.class);
  }

  public static @NotNull SequenceIdentity importSequenceIdentity(@NotNull String text) {
    return SequenceIdentity.parse(text);
  }

  public static @NotNull CascadeRule importCascadeRule(@NotNull String text) {
    return importEnum(text, CascadeRule.class);
  }

  public static @NotNull ArgumentDirection importArgumentDirection(@NotNull String text) {
    return importEnum(text, ArgumentDirection.class);
  }

  public static @NotNull TrigTurn importTrigTurn(@NotNull String text) {
    return importEnum(text, TrigTurn.class);
  }

  public static @NotNull DasRoutine.Kind importDasRoutineKind(@NotNull String text) {
    return importEnum(text, DasRoutine.Kind.class);
  }

  // lists and sets

  public static @NotNull String exportListOfString(@NotNull Collection<String> values) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (String v : values) {
      if (!first) sb.append(',');
      first = false;
      sb.append(v.replace("\\", "\\\\").replace(",", "\\,"));
    }
    return sb.toString();
  }

  public static @NotNull List<String> importListOfString(@NotNull String text) {
    List<String> items = new ArrayList<>();
    StringBuilder item = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c == '\\' && i + 1 < text.length()) item.append(text.charAt(++i));
      else if (c == ',') {
        items.add(item.toString());
        item.setLength(0);
      }
      else item.append(c);
    }
    if (!text.isEmpty()) items.add(item.toString());
    return items;
  }

  public static <T> @NotNull String exportListOf(@NotNull Collection<T> values, @NotNull Function<? super T, String> export) {
    List<String> items = new ArrayList<>();
    for (T v : values) items.add(export.apply(v));
    return exportListOfString(items);
  }

  public static <T> @NotNull List<T> importListOf(@NotNull String text, @NotNull Function<String, ? extends T> importer) {
    List<T> items = new ArrayList<>();
    for (String s : importListOfString(text)) items.add(importer.apply(s));
    return items;
  }

  public static @NotNull String exportSetOfString(@NotNull Set<String> values) {
    return exportListOfString(values);
  }

  public static @NotNull Set<String> importSetOfString(@NotNull String text) {
    return new LinkedHashSet<>(importListOfString(text));
  }

  public static @NotNull String exportListOfLong(@NotNull List<Long> values) {
    return exportListOf(values, String::valueOf);
  }

  public static @NotNull List<Long> importListOfLong(@NotNull String text) {
    return importListOf(text, Long::valueOf);
  }

  public static @NotNull String exportSetOfLong(@NotNull Set<Long> values) {
    return exportListOf(values, String::valueOf);
  }

  public static @NotNull Set<Long> importSetOfLong(@NotNull String text) {
    return new LinkedHashSet<>(importListOfLong(text));
  }

  public static @NotNull String exportListOfInteger(@NotNull List<Integer> values) {
    return exportListOf(values, String::valueOf);
  }

  public static @NotNull List<Integer> importListOfInteger(@NotNull String text) {
    return importListOf(text, Integer::valueOf);
  }

  public static @NotNull String exportListOfShort(@NotNull List<Short> values) {
    return exportListOf(values, String::valueOf);
  }

  public static @NotNull List<Short> importListOfShort(@NotNull String text) {
    return importListOf(text, Short::valueOf);
  }

  public static @NotNull String exportSetOfTrigEvent(@NotNull Set<TrigEvent> values) {
    return exportListOf(values, Enum::name);
  }

  public static @NotNull Set<TrigEvent> importSetOfTrigEvent(@NotNull String text) {
    return new LinkedHashSet<>(importListOf(text, s -> importEnum(s, TrigEvent.class)));
  }

  /** Each error as its offset, a colon and its message. */
  public static @NotNull String exportListOfSourceError(@NotNull List<SourceError> values) {
    return exportListOf(values, SourceError::toString);
  }

  public static @NotNull List<SourceError> importListOfSourceError(@NotNull String text) {
    return importListOf(text, s -> {
      int colon = s.indexOf(':');
      return new SourceError(Integer.parseInt(s.substring(0, colon)), s.substring(colon + 1));
    });
  }
}
