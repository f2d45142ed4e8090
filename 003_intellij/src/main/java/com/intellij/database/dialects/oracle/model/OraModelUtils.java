package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasTypedObjectEx;
import com.intellij.database.model.DasUserDefinedType;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.types.DasType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How the types of an Oracle model are found and rendered. */
public final class OraModelUtils {
  private OraModelUtils() {
  }

  /** The type of the data type: that of its definition for a type the user defined, else the data type as written. */
  public static @NotNull DasType createDasType(@NotNull DataType dataType, @NotNull BasicElement context) {
    // Only a data type marked custom is looked up, so built-in types skip the schema walk.
    DasUserDefinedType definition = dataType.custom ? resolveTypeDefinition(dataType, context) : null;
    // A definition that is the context itself is skipped, so an element never takes its type from
    // itself.
    if (definition instanceof DasTypedObjectEx typed && typed != context) return typed.getDasType();
    return dataType::getSpecification;
  }

  /**
   * The user-defined type the data type names: an object type or an alias type of the schema of the context (or of the
   * schema the name qualifies), or of a package of that schema; null when there is none.
   */
  public static @Nullable DasUserDefinedType resolveTypeDefinition(@NotNull DataType dataType, @NotNull BasicElement context) {
    String name = dataType.typeName;
    // For "HR.ADDR_T", dot is 2, giving schema "HR" and type "ADDR_T". Without a dot, dot is -1
    // and the whole name is the type.
    int dot = name.lastIndexOf('.');
    BasicSchema schema = context.getSchema();
    // With a leading dot, or a schema without a parent, the search stays in the context's schema
    // under the name after the dot.
    if (dot > 0 && schema != null && schema.getDasParent() != null) {
      String schemaName = name.substring(0, dot);
      schema = schema.getDasParent().getDasChildren(ObjectKind.SCHEMA).filter(BasicSchema.class)
        .find(s -> s.getName().equals(schemaName));
    }
    if (schema == null) return null;
    String typeName = name.substring(dot + 1);
    // Types in the schema and in its packages are tried in child order. The first exact,
    // case-sensitive name match wins.
    for (DasObject o : schema.getDasChildren(null)) {
      if (o instanceof DasUserDefinedType type && o.getName().equals(typeName)) return type;
      if (o.getKind() == ObjectKind.PACKAGE) {
        for (DasObject inner : o.getDasChildren(null)) {
          if (inner instanceof DasUserDefinedType type && inner.getName().equals(typeName)) return type;
        }
      }
    }
    return null;
  }
}
