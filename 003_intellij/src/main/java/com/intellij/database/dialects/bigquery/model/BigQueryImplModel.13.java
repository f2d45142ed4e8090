package com.intellij.database.dialects.bigquery.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BigQueryImplModel extends BaseModel implements BigQueryModel {

  /**
   * A schema element holding four name-keyed child families: tables, views, materialized views and
   * routines.
   */
  static final class Schema extends BaseRegularElement<BigQuerySchema> implements BigQuerySchema {

    private final BaseNamingFamily<Table> myTables = new BaseNamingFamily<>(this, ObjectKind.TABLE, Table::new);
    private final BaseNamingFamily<View> myViews = new BaseNamingFamily<>(this, ObjectKind.VIEW, View::new);
    private final BaseNamingFamily<MatView> myMatViews = new BaseNamingFamily<>(this, ObjectKind.MAT_VIEW, MatView::new);
    private final BaseNamingFamily<Routine> myRoutines = new BaseNamingFamily<>(this, ObjectKind.ROUTINE, Routine::new);

    private boolean mySubstituted = false;


    /**
     * Private, so only code inside BigQueryImplModel can create schemas.
     */
    private Schema(@NotNull BaseFamily<Schema> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    /**
     * Assumes the parent family is owned by a Database; any other owner makes this cast throw.
     */
    @Override
    public @NotNull Database getParent() {
      return (Database)getParentFamily().owner;
    }

    /**
     * Assumes the family passed to the constructor is a naming family; any other kind makes this
     * cast throw.
     */
    @Override
    public @NotNull BaseNamingFamily<Schema> getParentFamily() {
      return (BaseNamingFamily<Schema>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return BigQueryGeneratedModelUtil.getDasChildren(this, kind);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      // Children come out grouped by family in getFamilies order: all tables, then views,
      // materialized views and routines.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    /**
     * Must list the same kinds, in the same order, as getFamilies and familyOf; add a new family
     * to all three and to hasChildren.
     */
    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Arrays.asList(ObjectKind.TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW, ObjectKind.ROUTINE);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Arrays.asList(myTables, myViews, myMatViews, myRoutines);
    }

    @Override
    public boolean hasChildren() {
      return !myTables.isEmpty() || !myViews.isEmpty() || !myMatViews.isEmpty() || !myRoutines.isEmpty();
    }

    @Override
    public @Nullable String getRealName() {
      return BigQueryGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return BigQueryGeneratedModelUtil.getNaturalName(this);
    }

    /**
     * Defaults to the identity that includes surrogate elements.
     */
    @NotNull
    @Override
    public String identity() {
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return BigQueryGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public boolean isElementSurrogate() {
      return BigQueryGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return BigQueryGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return BigQueryGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return BigQueryGeneratedModelUtil.getDisplayName(this);
    }

    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.SCHEMA;
    }

    @Override
    public @Nullable String getComment() {
      return BigQueryGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String value) {
      BigQueryGeneratedModelUtil.setComment(this, value);
    }

    @Override
    public int getIntrospectionVersion() {
      return BigQueryGeneratedModelUtil.getIntrospectionVersion(this);
    }

    @Override
    public void setIntrospectionVersion(int version) {
      BigQueryGeneratedModelUtil.setIntrospectionVersion(this, version);
    }

    @Override
    public boolean isAutoCreated() {
      return BigQueryGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * A schema is its own schema, so callers asking any element for its schema stop here.
     */
    @Override
    public @Nullable BigQuerySchema getSchema() {
      return this;
    }

    @NotNull
    @Override
    public ModNamingFamily<? extends BigQueryTable> getTables() {
      return myTables;
    }

    @NotNull
    @Override
    public ModNamingFamily<? extends BigQueryView> getViews() {
      return myViews;
    }

    @NotNull
    @Override
    public ModNamingFamily<? extends BigQueryMatView> getMatViews() {
      return myMatViews;
    }

    @NotNull
    @Override
    public ModNamingFamily<? extends BigQueryRoutine> getRoutines() {
      return myRoutines;
    }

    /**
     * Any kind without a family here, including SCHEMA itself, yields null.
     */
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.MAT_VIEW) return myMatViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      else return null;
    }

    @NotNull
    @Override
    public String getName() {
      return getDelegate().getName();
    }

    /**
     * Skips unchanged names so no modification is recorded; the old name is read before the
     * delegate changes, because handleRename needs it afterwards.
     */
    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      String oldName = getName();
      getDelegate().setName(name);
      BigQueryGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    /**
     * The boolean setters below share one pattern: return early when the value is unchanged, so
     * modifying is only called for a real change, and call it before writing to the delegate.
     */
    @Override
    public void setNameSurrogate(boolean value) {
      if (getDelegate().isNameSurrogate() == value) return;
      modifying(true);
      getDelegate().setNameSurrogate(value);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean value) {
      if (getDelegate().isNameScripted() == value) return;
      modifying(true);
      getDelegate().setNameScripted(value);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean value) {
      if (getDelegate().isNameQuoted() == value) return;
      modifying(true);
      getDelegate().setNameQuoted(value);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean value) {
      if (getDelegate().isOutdated() == value) return;
      modifying(true);
      getDelegate().setOutdated(value);
    }

    public boolean isSubstituted() {
      return mySubstituted;
    }

    /**
     * Unlike the other flags, this one lives on the element rather than the delegate, and it is
     * the only setter here that calls modifying(false).
     */
    public void setSubstituted(boolean value) {
      if (this.mySubstituted == value) return;
      modifying(false);
      this.mySubstituted = value;
      BigQueryGeneratedModelUtil.setSubstituted(this);
    }

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return getDelegate().getIntrospectionTimestamp();
    }

    /**
     * Unchanged timestamps, compared through eq, return early so no modification is recorded.
     */
    @Override
    public void setIntrospectionTimestamp(@Nullable Date value) {
      if (BigQueryImplModel.eq(getDelegate().getIntrospectionTimestamp(), value)) return;
      modifying(true);
      getDelegate().setIntrospectionTimestamp(value);
    }

    @Override
    public boolean isCurrent() {
      return getDelegate().isCurrent();
    }

    @Override
    public void setCurrent(boolean value) {
      if (getDelegate().isCurrent() == value) return;
      modifying(true);
      getDelegate().setCurrent(value);
    }
  }

}
