/*
 * Holds one operator entry as an immutable value and converts it to and from a single text through
 * the shared list-of-strings converter. toString writes the strategy, the operator id and the
 * signature as three items, and parse reads them back in that order.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model.properties;

import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

/** An operator of an operator family or class (pg_amop): its strategy number, the operator's id and signature. */
public final class PgAmOp {
  public final int strategy;
  public final long operatorId;
  public final @NotNull String operatorSignature;

  public PgAmOp(int strategy, long operatorId, @NotNull String operatorSignature) {
    this.strategy = strategy;
    this.operatorId = operatorId;
    this.operatorSignature = operatorSignature;
  }

  /** Reads the text {@link #toString()} writes. */
  public static @NotNull PgAmOp parse(@NotNull String text) {
    List<String> f = PropertyConverter.importListOfString(text);
    // Expects at least three items in this order. A short list, or a first or second item that is
    // not numeric, throws instead of returning.
    return new PgAmOp(Integer.parseInt(f.get(0)), Long.parseLong(f.get(1)), f.get(2));
  }

  @Override
  public String toString() {
    return PropertyConverter.exportListOfString(List.of(String.valueOf(strategy), String.valueOf(operatorId), operatorSignature));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PgAmOp a && a.strategy == strategy && a.operatorId == operatorId && a.operatorSignature.equals(operatorSignature);
  }

  @Override
  public int hashCode() {
    // Hashes only the strategy and the operator id. Two entries that differ just in signature
    // share a hash but stay unequal, which is consistent with equals.
    return Objects.hash(strategy, operatorId);
  }
}
