// Stand-in of the host's API, written from this project's callers.
package com.intellij.database.model;

import org.jetbrains.annotations.NotNull;

/** The kind of a database object: schema, table, column, routine, … */
public final class ObjectKind {
  public static final ObjectKind NONE = new ObjectKind("none");
  public static final ObjectKind ROOT = new ObjectKind("root");
  public static final ObjectKind DATABASE = new ObjectKind("database");
  public static final ObjectKind SCHEMA = new ObjectKind("schema");
  public static final ObjectKind EXTERNAL_SCHEMA = new ObjectKind("external schema");
  public static final ObjectKind TABLE = new ObjectKind("table");
  public static final ObjectKind VIEW = new ObjectKind("view");
  public static final ObjectKind COLUMN = new ObjectKind("column");
  public static final ObjectKind ROUTINE = new ObjectKind("routine");
  public static final ObjectKind PACKAGE = new ObjectKind("package");
  public static final ObjectKind SCRIPT = new ObjectKind("script");
  public static final ObjectKind TRIGGER = new ObjectKind("trigger");
  public static final ObjectKind SEQUENCE = new ObjectKind("sequence");
  public static final ObjectKind INDEX = new ObjectKind("index");
  public static final ObjectKind KEY = new ObjectKind("key");
  public static final ObjectKind FOREIGN_KEY = new ObjectKind("foreign key");
  public static final ObjectKind CHECK = new ObjectKind("check");
  public static final ObjectKind RULE = new ObjectKind("rule");
  public static final ObjectKind PARTITION = new ObjectKind("partition");
  public static final ObjectKind ARGUMENT = new ObjectKind("argument");
  public static final ObjectKind ROLE = new ObjectKind("role");
  public static final ObjectKind USER = new ObjectKind("user");
  public static final ObjectKind TABLESPACE = new ObjectKind("tablespace");
  public static final ObjectKind EXTENSION = new ObjectKind("extension");
  public static final ObjectKind ACCESS_METHOD = new ObjectKind("access method");
  public static final ObjectKind FOREIGN_DATA_WRAPPER = new ObjectKind("foreign data wrapper");
  public static final ObjectKind SERVER = new ObjectKind("server");
  public static final ObjectKind USER_MAPPING = new ObjectKind("user mapping");
  public static final ObjectKind LANGUAGE = new ObjectKind("language");
  public static final ObjectKind MAT_VIEW = new ObjectKind("mat view");
  public static final ObjectKind FOREIGN_TABLE = new ObjectKind("foreign table");
  public static final ObjectKind VIRTUAL_TABLE = new ObjectKind("virtual table");
  public static final ObjectKind AGGREGATE = new ObjectKind("aggregate");
  public static final ObjectKind OPERATOR = new ObjectKind("operator");
  public static final ObjectKind OPERATOR_CLASS = new ObjectKind("operator class");
  public static final ObjectKind OPERATOR_FAMILY = new ObjectKind("operator family");
  public static final ObjectKind COLLATION = new ObjectKind("collation");
  public static final ObjectKind OBJECT_TYPE = new ObjectKind("object type");
  public static final ObjectKind OBJECT_ATTRIBUTE = new ObjectKind("object attribute");

  public static final ObjectKind ALIAS_TYPE = new ObjectKind("alias type");
  public static final ObjectKind TABLE_TYPE = new ObjectKind("table type");
  public static final ObjectKind VARIABLE = new ObjectKind("variable");
  public static final ObjectKind METHOD = new ObjectKind("method");
  public static final ObjectKind BODY = new ObjectKind("body");

  private final String myName;

  /** Engines and the SQL plug-in add kinds of their own. */
  public ObjectKind(@NotNull String name) {
    myName = name;
  }

  public @NotNull String name() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}
