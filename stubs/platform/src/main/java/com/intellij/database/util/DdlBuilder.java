// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.util;

import com.intellij.database.dialects.DatabaseDialect;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.script.generator.NamingService;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Builds SQL text piece by piece; names are quoted by the dialect's naming service, references qualified by the dialect. */
public class DdlBuilder {
  private final StringBuilder myText = new StringBuilder();
  private @Nullable DatabaseDialect myDialect;
  private boolean myQualifyReferences;

  public @NotNull DdlBuilder withDialect(@Nullable DatabaseDialect dialect) {
    myDialect = dialect;
    return this;
  }

  public @Nullable DatabaseDialect getDialect() {
    return myDialect;
  }

  /** Whether {@link #qualifiedRef(DasObject)} writes the schema (and database, package) before a name. */
  public @NotNull DdlBuilder qualifyReferences(boolean qualify) {
    myQualifyReferences = qualify;
    return this;
  }

  public boolean isQualifyReferences() {
    return myQualifyReferences;
  }

  protected @NotNull DdlBuilder append(@NotNull String text) {
    myText.append(text);
    return this;
  }

  public @NotNull DdlBuilder keyword(@NotNull String keyword) {
    return append(keyword);
  }

  public @NotNull DdlBuilder keywords(@NotNull String @NotNull ... keywords) {
    return append(String.join(" ", keywords));
  }

  public @NotNull DdlBuilder symbol(@NotNull String symbol) {
    return append(symbol);
  }

  public @NotNull DdlBuilder plain(@NotNull String text) {
    return append(text);
  }

  public @NotNull DdlBuilder literal(@NotNull String literal) {
    return append(literal);
  }

  public @NotNull DdlBuilder number(int number) {
    return append(String.valueOf(number));
  }

  public @NotNull DdlBuilder space() {
    return append(" ");
  }

  public @NotNull DdlBuilder space(int count) {
    return append(" ".repeat(count));
  }

  public @NotNull DdlBuilder newLine() {
    return append("\n");
  }

  /** Ends the statement. */
  public @NotNull DdlBuilder newStatement() {
    return append(";\n");
  }

  /** A parameter placeholder. */
  public @NotNull DdlBuilder placeholder() {
    return append("?");
  }

  public @NotNull DdlBuilder identifier(@NotNull String name) {
    return identifier(null, name);
  }

  public @NotNull DdlBuilder identifier(@NotNull DasObject object) {
    return identifier(object, object.getName());
  }

  /** The name as the dialect's naming service writes it in a script. */
  public @NotNull DdlBuilder identifier(@Nullable DasObject object, @NotNull String name) {
    NamingService namingService = myDialect == null ? null : myDialect.getNamingService();
    ObjectKind kind = object == null ? null : object.getKind();
    return append(namingService == null ? name : namingService.catToScript(name, kind));
  }

  /** A table alias, as the statement's writer chose it. */
  public @NotNull DdlBuilder alias(@NotNull String alias) {
    return append(alias);
  }

  /** The object's name, qualified as its dialect qualifies it when references are qualified. */
  public @NotNull DdlBuilder qualifiedRef(@NotNull DasObject object) {
    if (!myQualifyReferences || myDialect == null) return identifier(object);
    return myDialect.qualifiedIdentifier(this, object.getName(), object, object);
  }

  /** {@code catalog.schema.package.identifier}, each part written when its name is neither null nor empty. */
  public @NotNull DdlBuilder qualifiedRef(@Nullable DasObject object, @NotNull String identifier,
                                          @Nullable DasObject schema, @Nullable String schemaName,
                                          @Nullable DasObject catalog, @Nullable String catalogName,
                                          @Nullable DasObject pkg, @Nullable String pkgName) {
    if (catalogName != null && !catalogName.isEmpty()) identifier(catalog, catalogName).symbol(".");
    if (schemaName != null && !schemaName.isEmpty()) identifier(schema, schemaName).symbol(".");
    if (pkgName != null && !pkgName.isEmpty()) identifier(pkg, pkgName).symbol(".");
    return identifier(object, identifier);
  }

  public int length() {
    return myText.length();
  }

  public void clear() {
    myText.setLength(0);
  }

  public @NotNull String getStatement() {
    return myText.toString();
  }

  @Override
  public String toString() {
    return getStatement();
  }
}
