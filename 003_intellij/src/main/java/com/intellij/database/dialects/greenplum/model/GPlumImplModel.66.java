package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.meta.BasicMetaModel;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Greenplum model. META ties it to its dialect and the LightRoot meta tree, and gives a factory
 * that builds it from a ModelTextStorage.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM,
                                                                            LightRoot.META,
                                                                            GPlumModel.class,
                                                                            (ct) -> new GPlumImplModel((ModelTextStorage)ct));

  /**
   * Index element. Each scalar setter returns early when the new value equals the delegate's
   * current one. Otherwise it calls modifying(true) and only then writes to the delegate, so
   * setting the current value again leaves the model unmarked.
   */
  static final class Index extends BaseModel.BaseRegularElement<GPlumIndex> implements GPlumIndex {

    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    public void setStateNumber(long v) {
      if (getDelegate().getStateNumber() == v) return;
      modifying(true);
      getDelegate().setStateNumber(v);
    }

    @NotNull
    public List<String> getColNames() {
      @NotNull List<String> t = getDelegate().getColNames();
      return t;
    }

    public void setColNames(@Nullable List<String> t) {
      // List values are not compared element by element. The write is skipped only when both the
      // old and new lists are empty, so any non-empty input marks the model modified, even one
      // equal to the current list.
      if (t.isEmpty() && getDelegate().getColNames().isEmpty()) return;
      modifying(true);
      getDelegate().setColNames(t);
    }

    /**
     * Arrays.asList gives a fixed-size list over the passed array. For example, setColNames("a",
     * "b") passes a two-element list.
     */
    public void setColNames(String... t) {
      setColNames(Arrays.asList(t));
    }

    @NotNull
    public List<String> getIncludedColNames() {
      @NotNull List<String> t = getDelegate().getIncludedColNames();
      return t;
    }

    public void setIncludedColNames(@Nullable List<String> t) {
      if (t.isEmpty() && getDelegate().getIncludedColNames().isEmpty()) return;
      modifying(true);
      getDelegate().setIncludedColNames(t);
    }

    public void setIncludedColNames(String... t) {
      setIncludedColNames(Arrays.asList(t));
    }

    @NotNull
    public Set<String> getReverseColNames() {
      @NotNull Set<String> t = getDelegate().getReverseColNames();
      return t;
    }

    /**
     * This follows the same empty-only skip as the list setters. There is no varargs form for this
     * set.
     */
    public void setReverseColNames(@Nullable Set<String> t) {
      if (t.isEmpty() && getDelegate().getReverseColNames().isEmpty()) return;
      modifying(true);
      getDelegate().setReverseColNames(t);
    }

    @Nullable
    public String getCondition() {
      return getDelegate().getCondition();
    }

    public void setCondition(@Nullable String v) {
      // eq decides equality here, so repeating the current condition changes nothing.
      if (eq(getDelegate().getCondition(), v)) return;
      modifying(true);
      getDelegate().setCondition(v);
    }

    public boolean isUnique() {
      return getDelegate().isUnique();
    }

    public void setUnique(boolean v) {
      if (getDelegate().isUnique() == v) return;
      modifying(true);
      getDelegate().setUnique(v);
    }

    public boolean isPrimary() {
      return getDelegate().isPrimary();
    }

    public void setPrimary(boolean v) {
      if (getDelegate().isPrimary() == v) return;
      modifying(true);
      getDelegate().setPrimary(v);
    }

    public boolean isFunctionBased() {
      return getDelegate().isFunctionBased();
    }

    public void setFunctionBased(boolean v) {
      if (getDelegate().isFunctionBased() == v) return;
      modifying(true);
      getDelegate().setFunctionBased(v);
    }

    public long getAccessMethodId() {
      return getDelegate().getAccessMethodId();
    }

    public void setAccessMethodId(long v) {
      if (getDelegate().getAccessMethodId() == v) return;
      modifying(true);
      getDelegate().setAccessMethodId(v);
    }

    public long getTablespaceId() {
      return getDelegate().getTablespaceId();
    }

    public void setTablespaceId(long v) {
      if (getDelegate().getTablespaceId() == v) return;
      modifying(true);
      getDelegate().setTablespaceId(v);
    }

    @NotNull
    public List<Long> getCollationIds() {
      @NotNull List<Long> t = getDelegate().getCollationIds();
      return t;
    }

    public void setCollationIds(@Nullable List<Long> t) {
      if (t.isEmpty() && getDelegate().getCollationIds().isEmpty()) return;
      modifying(true);
      getDelegate().setCollationIds(t);
    }

    public void setCollationIds(Long... t) {
      setCollationIds(Arrays.asList(t));
    }

    @NotNull
    public List<String> getCollationNames() {
      @NotNull List<String> t = getDelegate().getCollationNames();
      return t;
    }

    public void setCollationNames(@Nullable List<String> t) {
      if (t.isEmpty() && getDelegate().getCollationNames().isEmpty()) return;
      modifying(true);
      getDelegate().setCollationNames(t);
    }

    public void setCollationNames(String... t) {
      setCollationNames(Arrays.asList(t));
    }

    @NotNull
    public List<Long> getClassIds() {
      @NotNull List<Long> t = getDelegate().getClassIds();
      return t;
    }

    public void setClassIds(@Nullable List<Long> t) {
      if (t.isEmpty() && getDelegate().getClassIds().isEmpty()) return;
      modifying(true);
      getDelegate().setClassIds(t);
    }

    public void setClassIds(Long... t) {
      setClassIds(Arrays.asList(t));
    }

    @NotNull
    public List<String> getClassNames() {
      @NotNull List<String> t = getDelegate().getClassNames();
      return t;
    }

    public void setClassNames(@Nullable List<String> t) {
      if (t.isEmpty() && getDelegate().getClassNames().isEmpty()) return;
      modifying(true);
      getDelegate().setClassNames(t);
    }

    public void setClassNames(String... t) {
      setClassNames(Arrays.asList(t));
    }

    /**
     * Resolves getAccessMethodId() against the access methods of the enclosing database. Returns
     * null when none matches.
     */
    @Nullable
    public GPlumAccessMethod getAccessMethod() {
      final GPlumAccessMethod res = GPlumGeneratedModelUtil.findInDatabase(this, getAccessMethodId(), LightRoot.LightDatabase.LightAccessMethod.META, GPlumAccessMethod.class);
      if (res != null) return res;
      return null;
    }

    /**
     * Tablespaces are looked up from the root rather than the database, by getTablespaceId().
     * Returns null when none matches.
     */
    @Nullable
    public GPlumTablespace getTablespace() {
      final GPlumTablespace res = GPlumGeneratedModelUtil.findInRoot(this, getTablespaceId(), LightRoot.LightTablespace.META, GPlumTablespace.class);
      if (res != null) return res;
      return null;
    }
  }
}
