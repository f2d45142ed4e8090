package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.meta.BasicMetaModel;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * Registers this model for PostgreSQL, with LightRoot.META as its root meta. Models are built
   * from a ModelTextStorage.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class,
                                                                          (ModelTextStorage ts) -> new PgImplModel(ts));

  // Index element: forwards PostgreSQL index properties to its delegate and reports changes as modifications.
  static final class Index extends BaseRegularElement<PgIndex> implements PgIndex {
    @Override
    public void setStateNumber(long stateNumber) {
      // Scalar setters report a modification only when the value actually differs. Setting the
      // current value again leaves the model untouched.
      if (getDelegate().getStateNumber() == stateNumber) return;
      // Each setter reports the change before writing to the delegate. Keep this order in the
      // setters below.
      modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }
    @Override
    public @NotNull List<String> getColNames() {
      return getDelegate().getColNames();
    }
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      // Collection setters return early only when both the new and the current value are empty.
      // Any other call, even one passing a list equal to the current one, reports a modification
      // and replaces the delegate's list. For example, setting ["a"] over ["a"] still counts as a
      // change.
      if (colNames.isEmpty() && getDelegate().getColNames().isEmpty()) return;
      modifying(true);
      getDelegate().setColNames(colNames);
    }
    /**
     * A call with no arguments passes an empty list, so it does nothing when the current list is
     * also empty.
     */
    public void setColNames(String... colNames) {
      setColNames(Arrays.asList(colNames));
    }
    @Override
    public @NotNull List<String> getIncludedColNames() {
      return getDelegate().getIncludedColNames();
    }
    @Override
    public void setIncludedColNames(@Nullable List<String> includedColNames) {
      if (includedColNames.isEmpty() && getDelegate().getIncludedColNames().isEmpty()) return;
      modifying(true);
      getDelegate().setIncludedColNames(includedColNames);
    }
    @Override
    public void setIncludedColNames(String... includedColNames) {
      setIncludedColNames(Arrays.asList(includedColNames));
    }
    @Override
    public @NotNull Set<String> getReverseColNames() {
      return getDelegate().getReverseColNames();
    }
    @Override
    public void setReverseColNames(@Nullable Set<String> reverseColNames) {
      // The empty-only shortcut also applies to this set. A non-empty set is always written, even
      // if it holds the same names.
      if (reverseColNames.isEmpty() && getDelegate().getReverseColNames().isEmpty()) return;
      modifying(true);
      getDelegate().setReverseColNames(reverseColNames);
    }
    @Override
    public @Nullable String getCondition() {
      return getDelegate().getCondition();
    }
    @Override
    public void setCondition(@Nullable String condition) {
      if (eq(getDelegate().getCondition(), condition)) return;
      modifying(true);
      getDelegate().setCondition(condition);
    }
    @Override
    public boolean isUnique() {
      return getDelegate().isUnique();
    }
    @Override
    public void setUnique(boolean unique) {
      if (getDelegate().isUnique() == unique) return;
      modifying(true);
      getDelegate().setUnique(unique);
    }
    @Override
    public boolean isPrimary() {
      return getDelegate().isPrimary();
    }
    @Override
    public void setPrimary(boolean primary) {
      if (getDelegate().isPrimary() == primary) return;
      modifying(true);
      getDelegate().setPrimary(primary);
    }
    @Override
    public boolean isFunctionBased() {
      return getDelegate().isFunctionBased();
    }
    @Override
    public void setFunctionBased(boolean functionBased) {
      if (getDelegate().isFunctionBased() == functionBased) return;
      modifying(true);
      getDelegate().setFunctionBased(functionBased);
    }
    @Override
    public long getAccessMethodId() {
      return getDelegate().getAccessMethodId();
    }
    @Override
    public void setAccessMethodId(long accessMethodId) {
      if (getDelegate().getAccessMethodId() == accessMethodId) return;
      modifying(true);
      getDelegate().setAccessMethodId(accessMethodId);
    }
    @Override
    public long getTablespaceId() {
      return getDelegate().getTablespaceId();
    }
    @Override
    public void setTablespaceId(long tablespaceId) {
      if (getDelegate().getTablespaceId() == tablespaceId) return;
      modifying(true);
      getDelegate().setTablespaceId(tablespaceId);
    }
    @Override
    public @NotNull List<Long> getCollationIds() {
      return getDelegate().getCollationIds();
    }
    @Override
    public void setCollationIds(@Nullable List<Long> collationIds) {
      if (collationIds.isEmpty() && getDelegate().getCollationIds().isEmpty()) return;
      modifying(true);
      getDelegate().setCollationIds(collationIds);
    }
    @Override
    public void setCollationIds(Long... collationIds) {
      setCollationIds(Arrays.asList(collationIds));
    }
    @Override
    public @NotNull List<String> getCollationNames() {
      return getDelegate().getCollationNames();
    }
    @Override
    public void setCollationNames(@Nullable List<String> collationNames) {
      if (collationNames.isEmpty() && getDelegate().getCollationNames().isEmpty()) return;
      modifying(true);
      getDelegate().setCollationNames(collationNames);
    }
    @Override
    public void setCollationNames(String... collationNames) {
      setCollationNames(Arrays.asList(collationNames));
    }
    @Override
    public @NotNull List<Long> getClassIds() {
      return getDelegate().getClassIds();
    }
    @Override
    public void setClassIds(@Nullable List<Long> classIds) {
      if (classIds.isEmpty() && getDelegate().getClassIds().isEmpty()) return;
      modifying(true);
      getDelegate().setClassIds(classIds);
    }
    @Override
    public void setClassIds(Long... classIds) {
      setClassIds(Arrays.asList(classIds));
    }
    @Override
    public @NotNull List<String> getClassNames() {
      return getDelegate().getClassNames();
    }
    @Override
    public void setClassNames(@Nullable List<String> classNames) {
      if (classNames.isEmpty() && getDelegate().getClassNames().isEmpty()) return;
      modifying(true);
      getDelegate().setClassNames(classNames);
    }
    @Override
    public void setClassNames(String... classNames) {
      setClassNames(Arrays.asList(classNames));
    }
    @Override
    public @Nullable PgAccessMethod getAccessMethod() {
      // Access methods are looked up by id within this index's database. The result is null when
      // no access method there has this id.
      PgAccessMethod res = PgGeneratedModelUtil.findInDatabase(this, getAccessMethodId(), LightRoot.LightDatabase.LightAccessMethod.META, PgAccessMethod.class);
      if (res != null) return res;
      return null;
    }
    @Override
    public @Nullable PgTablespace getTablespace() {
      // Tablespaces are looked up by id in the root rather than in the database, so one tablespace
      // can be shared across databases. The result is null when the id has no match.
      PgTablespace res = PgGeneratedModelUtil.findInRoot(this, getTablespaceId(), LightRoot.LightTablespace.META, PgTablespace.class);
      if (res != null) return res;
      return null;
    }
  }
}
