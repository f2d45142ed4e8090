package com.intellij.database.dialects.base.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasObject;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicFamily;
import com.intellij.database.model.basic.BasicIdentifiedElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.SourceError;
import com.intellij.util.containers.JBIterable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * What the generated models of the dialects (the {@code *GeneratedModelUtil} classes) compute beside their stored
 * properties: names and identities, lookups of referenced elements in the tree, and the properties a dialect's model
 * does not keep, which read as their defaults and take no other value.
 */
public class GeneratedModelUtilBase {
  /**
   * Holds only static members; the protected constructor lets subclasses extend it.
   */
  protected GeneratedModelUtilBase() {
  }

  // names

  public static boolean isElementSurrogate(@NotNull BasicElement e) {
    // An element is a surrogate only when its meta object has the property and it reads TRUE; null
    // counts as false.
    BasicMetaProperty<?> surrogate = e instanceof BasicModElement m ? m.getMetaObject().findProperty("NameSurrogate") : null;
    return surrogate != null && Boolean.TRUE.equals(surrogate.getValue(e));
  }

  /** The name the server knows the element by: none for an element whose name the model made up. */
  public static @Nullable String getRealName(@NotNull BasicElement e) {
    return isElementSurrogate(e) || e.getName().isEmpty() ? null : e.getName();
  }

  /**
   * Unlike getRealName, this keeps a surrogate's name; only an empty name gives null.
   */
  public static @Nullable String getNaturalName(@NotNull BasicElement e) {
    return e.getName().isEmpty() ? null : e.getName();
  }

  /** The name, or the kind for an element without one. */
  public static @NotNull String getDisplayName(@NotNull BasicElement e) {
    return e.getName().isEmpty() ? e.getKind().name() : e.getName();
  }

  /** Where the element is shown among its siblings: an arranged element by its position, the others by name. */
  public static @NotNull String calculateDisplayOrder(@NotNull BasicElement e) {
    // Zero-padding makes text order follow position for up to five digits: 7 gives "00007", which
    // sorts before 12's "00012".
    if (e instanceof com.intellij.database.model.basic.BasicArrangedElement a) return String.format("%05d", a.getPosition());
    return e.getName();
  }

  /** The names of the element and of its ancestors up to the root, outermost first, joined by dots. */
  public static @NotNull String identity(@NotNull BasicElement e, boolean includingSurrogate) {
    List<String> names = new ArrayList<>();
    // Stops below the root, so the root's name is never part of the identity.
    for (DasObject o = e; o != null && !(o instanceof com.intellij.database.model.basic.BasicRoot); o = o.getDasParent()) {
      // Unless includingSurrogate is set, a surrogate contributes an empty part: db.s.t becomes
      // db..t.
      names.add(o instanceof BasicElement b && !includingSurrogate && isElementSurrogate(b) ? "" : o.getName());
    }
    Collections.reverse(names);
    return String.join(".", names);
  }

  /** The ancestors of the element, its parent first. */
  public static @NotNull JBIterable<BasicElement> getPredecessors(@NotNull BasicElement e) {
    List<BasicElement> result = new ArrayList<>();
    // Stops at the first ancestor that is not a BasicElement.
    for (DasObject o = e.getDasParent(); o instanceof BasicElement b; o = o.getDasParent()) result.add(b);
    return JBIterable.from(result);
  }

  /** An index is made by the server when a key of its table has its name. */
  public static boolean getAutoCreated(@NotNull BasicElement e) {
    // Only an index with a parent table can be auto-created.
    if (e.getKind() != ObjectKind.INDEX || !(e instanceof BasicModElement m) || m.getParent() == null) return false;
    BasicModElement table = m.getParent();
    BasicFamily<?> keys = table.familyOf(ObjectKind.KEY);
    // A key family that is not a naming family cannot be searched by name, so the answer is false.
    return keys instanceof com.intellij.database.model.families.NamingFamily<?> f && f.get(e.getName()) != null;
  }

  /** The children of the kind, or of every kind when it is null. */
  public static @NotNull JBIterable<BasicModElement> getDasChildren(@NotNull BasicElement e, @Nullable ObjectKind kind) {
    List<BasicModElement> result = new ArrayList<>();
    if (e instanceof BasicModElement m) {
      for (ModFamily<? extends BasicModElement> family : m.getFamilies()) {
        // A null kind takes every family, in the element's family order.
        if (kind == null || family.getKind() == kind) result.addAll(family.toList());
      }
    }
    return JBIterable.from(result);
  }

  /** Keeps the name index of the element's family up to date. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void handleRename(@NotNull BasicElement e, @NotNull String oldName) {
    // Only BaseModel naming families keep a name index; for other parents this does nothing.
    if (e instanceof BasicModElement m && m.getParentFamily() instanceof BaseModel.BaseNamingFamily family) {
      family.renamed(m, oldName);
    }
  }

  // references

  public static <T> @Nullable T findInRoot(@NotNull BasicElement e, long objectId, @NotNull BasicMetaObject<?> meta, @NotNull Class<T> cls) {
    return find(root(e), objectId, null, meta, cls);
  }

  public static <T> @Nullable T findInRoot(@NotNull BasicElement e, @Nullable String name, @NotNull BasicMetaObject<?> meta, @NotNull Class<T> cls) {
    // Long.MIN_VALUE means no id, so the search goes by name.
    return find(root(e), Long.MIN_VALUE, name, meta, cls);
  }

  public static <T> @Nullable T findInDatabase(@NotNull BasicElement e, long objectId, @NotNull BasicMetaObject<?> meta, @NotNull Class<T> cls) {
    // Long.MIN_VALUE stands for no id, so there is nothing to look up.
    if (objectId == Long.MIN_VALUE) return null;
    if (e.getDatabase() instanceof BaseModel.DatabaseMixin db) {
      // A database with an id lookup is searched directly; the hit must match both the class and
      // the meta object's kind.
      Object found = db.findIdentifiedElement(objectId);
      return cls.isInstance(found) && ((BasicElement)found).getKind() == meta.kind ? cls.cast(found) : null;
    }
    // Otherwise the database's tree is walked.
    return find(e.getDatabase(), objectId, null, meta, cls);
  }

  public static <T> @Nullable T findInDatabase(@NotNull BasicElement e, @Nullable String name, @NotNull BasicMetaObject<?> meta, @NotNull Class<T> cls) {
    return find(e.getDatabase(), Long.MIN_VALUE, name, meta, cls);
  }

  /** The element of the name in the schema of the name, in the element's database. */
  public static <T> @Nullable T findInDatabase(@NotNull BasicElement e, @Nullable String schemaName, @Nullable String name,
                                               @NotNull BasicMetaObject<?> meta, @NotNull Class<T> cls) {
    BasicElement db = e.getDatabase();
    if (db == null || schemaName == null) return null;
    for (BasicElement schema : db.getChildren()) {
      // Only the first schema with the name is searched.
      if (schema.getKind() == ObjectKind.SCHEMA && schemaName.equals(schema.getName())) return find(schema, Long.MIN_VALUE, name, meta, cls);
    }
    return null;
  }

  public static <T> @Nullable T findInSchema(@NotNull BasicElement e, long objectId, @NotNull BasicMetaObject<?> meta, @NotNull Class<T> cls) {
    return find(e.getSchema(), objectId, null, meta, cls);
  }

  public static <T> @Nullable T findInSchema(@NotNull BasicElement e, @Nullable String name, @NotNull BasicMetaObject<?> meta, @NotNull Class<T> cls) {
    return find(e.getSchema(), Long.MIN_VALUE, name, meta, cls);
  }

  private static @Nullable BasicElement root(@NotNull BasicElement e) {
    DasObject o = e;
    while (o.getDasParent() != null) o = o.getDasParent();
    return o instanceof BasicElement b ? b : null;
  }

  /** The first element of the meta object's kind and class under the scope with the id, or with the name when the id is none. */
  private static <T> @Nullable T find(@Nullable BasicElement scope, long objectId, @Nullable String name, @NotNull BasicMetaObject<?> meta,
                                      @NotNull Class<T> cls) {
    // Gives nothing when there is no scope, or when neither an id nor a name is given.
    if (scope == null || objectId == Long.MIN_VALUE && name == null) return null;
    for (BasicElement child : scope.getChildren()) {
      if (child.getKind() == meta.kind && cls.isInstance(child) &&
          (objectId != Long.MIN_VALUE ? child instanceof BasicIdentifiedElement i && i.getObjectId() == objectId : name.equals(child.getName()))) {
        return cls.cast(child);
      }
      // Depth-first: a child's subtree is searched before the next sibling, so the first match in
      // that order wins.
      T found = find(child, objectId, name, meta, cls);
      if (found != null) return found;
    }
    return null;
  }

  /** The index a key is backed by: the index of its table with the key's name. */
  public static @Nullable BasicElement getUnderlyingIndex(@NotNull BasicModElement key) {
    // A key without a parent table has no index.
    BasicElement table = key.getParent();
    BasicFamily<?> indices = table == null ? null : table.familyOf(ObjectKind.INDEX);
    return indices instanceof com.intellij.database.model.families.NamingFamily<?> f ? f.get(key.getName()) : null;
  }

  // properties the model does not keep: each reads as its default and takes no other value

  private static <T> void notKept(@NotNull BasicElement e, @NotNull String property, T value, T defaultValue) {
    // Setting the default is accepted and does nothing; any other value throws.
    if (!Objects.equals(value, defaultValue)) {
      throw new UnsupportedOperationException(e.getKind() + " " + e.getName() + " has no property " + property);
    }
  }

  public static boolean isComputed(@NotNull BasicElement e) {
    return false;
  }

  public static void setComputed(@NotNull BasicElement e, boolean value) {
    notKept(e, "Computed", value, false);
  }

  public static @Nullable String getDefaultExpression(@NotNull BasicElement e) {
    return null;
  }

  public static void setDefaultExpression(@NotNull BasicElement e, @Nullable String value) {
    notKept(e, "DefaultExpression", value, null);
  }

  public static boolean isNotNull(@NotNull BasicElement e) {
    return false;
  }

  public static void setNotNull(@NotNull BasicElement e, boolean value) {
    notKept(e, "NotNull", value, false);
  }

  public static @Nullable String getComment(@NotNull BasicElement e) {
    return null;
  }

  public static void setComment(@NotNull BasicElement e, @Nullable String value) {
    notKept(e, "Comment", value, null);
  }

  /** A column counts from a sequence when its default takes the sequence's next value. */
  public static boolean isAutoInc(@NotNull BasicElement e) {
    BasicMetaProperty<?> dflt = e instanceof BasicModElement m ? m.getMetaObject().findProperty("DefaultExpression") : null;
    // Only a text default starting with "nextval(" counts, as in "nextval('s')".
    return dflt != null && dflt.getValue(e) instanceof String s && s.startsWith("nextval(");
  }

  public static void setAutoInc(@NotNull BasicElement e, boolean value) {
    // The accepted value is what isAutoInc already answers, so only a change throws.
    notKept(e, "AutoInc", value, isAutoInc(e));
  }

  public static @Nullable SequenceIdentity getSequenceIdentity(@NotNull BasicElement e) {
    return null;
  }

  public static void setSequenceIdentity(@NotNull BasicElement e, @Nullable SequenceIdentity value) {
    notKept(e, "SequenceIdentity", value, null);
  }

  public static boolean isTemporary(@NotNull BasicElement e) {
    return false;
  }

  public static void setTemporary(@NotNull BasicElement e, boolean value) {
    notKept(e, "Temporary", value, false);
  }

  public static boolean isDeterministic(@NotNull BasicElement e) {
    return false;
  }

  public static void setDeterministic(@NotNull BasicElement e, boolean value) {
    notKept(e, "Deterministic", value, false);
  }

  public static @Nullable String getCondition(@NotNull BasicElement e) {
    return null;
  }

  public static void setCondition(@NotNull BasicElement e, @Nullable String value) {
    notKept(e, "Condition", value, null);
  }

  public static @NotNull List<String> getColNames(@NotNull BasicElement e) {
    return Collections.emptyList();
  }

  public static void setColNames(@NotNull BasicElement e, @Nullable List<String> value) {
    // A null list and an empty list both count as the default.
    notKept(e, "ColNames", value == null || value.isEmpty() ? null : value, null);
  }

  public static boolean isInvalid(@NotNull BasicElement e) {
    return false;
  }

  public static void setInvalid(@NotNull BasicElement e, boolean value) {
    notKept(e, "Invalid", value, false);
  }

  public static boolean isObfuscated(@NotNull BasicElement e) {
    return false;
  }

  public static void setObfuscated(@NotNull BasicElement e, boolean value) {
    notKept(e, "Obfuscated", value, false);
  }

  public static boolean isWithDebugInfo(@NotNull BasicElement e) {
    return false;
  }

  public static void setWithDebugInfo(@NotNull BasicElement e, boolean value) {
    notKept(e, "WithDebugInfo", value, false);
  }

  public static boolean isDisabled(@NotNull BasicElement e) {
    return false;
  }

  public static void setDisabled(@NotNull BasicElement e, boolean value) {
    notKept(e, "Disabled", value, false);
  }

  public static boolean isClustering(@NotNull BasicElement e) {
    return false;
  }

  public static void setClustering(@NotNull BasicElement e, boolean value) {
    notKept(e, "Clustering", value, false);
  }

  public static @NotNull List<SourceError> getErrors(@NotNull BasicElement e) {
    return Collections.emptyList();
  }

  public static void setErrors(@NotNull BasicElement e, @Nullable List<SourceError> value) {
    // A null list and an empty list both count as the default.
    notKept(e, "Errors", value == null || value.isEmpty() ? null : value, null);
  }

  /** A routine of a model that keeps no routine kind is a function. */
  public static @NotNull DasRoutine.Kind getRoutineKind(@NotNull BasicElement e) {
    return DasRoutine.Kind.FUNCTION;
  }

  public static void setRoutineKind(@NotNull BasicElement e, @NotNull DasRoutine.Kind value) {
    // Only FUNCTION is accepted, matching what the getter answers.
    notKept(e, "RoutineKind", value, DasRoutine.Kind.FUNCTION);
  }
}
