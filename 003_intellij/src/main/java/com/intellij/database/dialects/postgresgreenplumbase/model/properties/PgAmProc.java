/*
 * Holds one support-function entry as an immutable value whose text form is a three-item string
 * list: the number, the procedure id and the signature. Equality compares all three fields.
 */
package com.intellij.database.dialects.postgresgreenplumbase.model.properties;

import com.intellij.database.model.properties.PropertyConverter;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

/** A support function of an operator family or class (pg_amproc): its number, the function's id and signature. */
public final class PgAmProc {
  public final int number;
  public final long procedureId;
  public final @NotNull String procedureSignature;

  public PgAmProc(int number, long procedureId, @NotNull String procedureSignature) {
    this.number = number;
    this.procedureId = procedureId;
    this.procedureSignature = procedureSignature;
  }

  /** Reads the text {@link #toString()} writes. */
  public static @NotNull PgAmProc parse(@NotNull String text) {
    List<String> f = PropertyConverter.importListOfString(text);
    // A text with fewer than three items, or with a first or second item that is not a number,
    // throws.
    return new PgAmProc(Integer.parseInt(f.get(0)), Long.parseLong(f.get(1)), f.get(2));
  }

  @Override
  public String toString() {
    return PropertyConverter.exportListOfString(List.of(String.valueOf(number), String.valueOf(procedureId), procedureSignature));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PgAmProc a && a.number == number && a.procedureId == procedureId && a.procedureSignature.equals(procedureSignature);
  }

  @Override
  public int hashCode() {
    // The signature is left out of the hash, so entries equal by number and id but differing in
    // signature collide without being equal.
    return Objects.hash(number, procedureId);
  }
}
