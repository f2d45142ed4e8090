package com.intellij.database.dialects.oracle.model;

import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.NamingFamily;
import org.jetbrains.annotations.Nullable;

/** A routine that is part of another object (a package's or an object type's), not a schema's own. */
public interface OraInnerRoutine extends OraRoutine {
  /** The object the routine belongs to. */
  @Nullable BasicElement getParent();

  /** The schema object the routine's source is part of. */
  @Nullable BasicElement getMajorObject();

  /** The family the routine is kept in among its schema's objects; inner routines are kept by their parent. */
  @Nullable NamingFamily<? extends OraInnerRoutine> getParentFamily();

  /**
   * The return type is narrowed to OraSchema, so callers get Oracle's schema type without a cast.
   */
  @Override
  @Nullable OraSchema getSchema();
}
