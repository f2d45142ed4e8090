package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
import com.intellij.database.model.basic.BasicArrangedElement;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * Meta model for the Greenplum dialect, rooted at LightRoot.META. Its factory casts the storage
   * it gets to ModelTextStorage, so it must be given one.
   */
  public static final BasicMetaModel<GPlumModel> META =
    new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, st -> new GPlumImplModel((ModelTextStorage)st));

  /**
   * A column of a foreign table. It is a leaf: it has no families or children, and familyOf
   * answers null for every kind. Stored state lives in the delegate. Each setter returns early
   * when the value is unchanged, so an unchanged value never calls modifying(true).
   */
  static final class ForeignTableColumn extends BaseRegularElement<GPlumForeignTableColumn> implements GPlumForeignTableColumn {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    private ForeignTableColumn(@NotNull BaseFamily<ForeignTableColumn> parentFamily, @Nullable BasicDataObject d) {
      super(parentFamily, d);
    }

    @Override
    public @NotNull ForeignTable getParent() {
      // The owning family's owner is always a ForeignTable here, so a family owned by anything
      // else would fail this cast.
      return (ForeignTable)getParentFamily().owner;
    }

    @Override
    public @NotNull BasePositioningNamingFamily<ForeignTableColumn> getParentFamily() {
      //noinspection unchecked
      return (BasePositioningNamingFamily<ForeignTableColumn>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumForeignTableColumn)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> properties) {
      //noinspection unchecked
      getMetaObject().dataDeserializer.accept(this, properties);
    }

    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getChildren() {
      return JBIterable.empty();
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    public boolean hasChildren() {
      return false;
    }

    @Override
    public @Nullable String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      //noinspection DataFlowIssue
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      // The cast picks the BasicArrangedElement overload, so the column's position can take part
      // in ordering. View uses the BasicElement overload instead.
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicArrangedElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoInc() {
      return GPlumGeneratedModelUtil.isAutoInc(this);
    }

    @Override
    public void setAutoInc(boolean isAutoInc) {
      GPlumGeneratedModelUtil.setAutoInc(this, isAutoInc);
    }

    @Override
    public @Nullable SequenceIdentity getSequenceIdentity() {
      return GPlumGeneratedModelUtil.getSequenceIdentity(this);
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      GPlumGeneratedModelUtil.setSequenceIdentity(this, sequenceIdentity);
    }

    @Override
    public boolean isComputed() {
      return GPlumGeneratedModelUtil.isComputed(this);
    }

    @Override
    public void setComputed(boolean isComputed) {
      GPlumGeneratedModelUtil.setComputed(this, isComputed);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable GPlumSchema getSchema() {
      // The schema comes through the foreign table rather than the parent family. It is null when
      // there is no table.
      GPlumForeignTable table = getForeignTable();
      return table != null ? table.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public short getPosition() {
      return ((GPlumForeignTableColumn)getDelegate()).getPosition();
    }

    @Override
    public void setPosition(short position) {
      // Positions are shorts, so an index above 32767 cannot be stored.
      if (getPosition() == position) return;
      // The change is reported before the delegate is written, in the same order every setter here
      // uses.
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setPosition(position);
    }

    @Override
    public @NotNull String getName() {
      return ((GPlumForeignTableColumn)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      if (((GPlumForeignTableColumn)getDelegate()).getName().equals(name)) return;
      // The old name is read after the equality check but before the delegate changes.
      // handleRename needs the previous name, so moving this read below the set would pass the new
      // name.
      modifying(true);
      String oldName = getName();
      ((GPlumForeignTableColumn)getDelegate()).setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumForeignTableColumn)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean isNameSurrogate) {
      if (((GPlumForeignTableColumn)getDelegate()).isNameSurrogate() == isNameSurrogate) return;
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setNameSurrogate(isNameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumForeignTableColumn)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean isNameScripted) {
      if (((GPlumForeignTableColumn)getDelegate()).isNameScripted() == isNameScripted) return;
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setNameScripted(isNameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumForeignTableColumn)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean isNameQuoted) {
      if (((GPlumForeignTableColumn)getDelegate()).isNameQuoted() == isNameQuoted) return;
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setNameQuoted(isNameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((GPlumForeignTableColumn)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String value) {
      // eq compares nullable values, so null to null counts as no change.
      if (eq(((GPlumForeignTableColumn)getDelegate()).getComment(), value)) return;
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setComment(value);
    }

    @Override
    public boolean isOutdated() {
      return ((GPlumForeignTableColumn)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean isOutdated) {
      if (((GPlumForeignTableColumn)getDelegate()).isOutdated() == isOutdated) return;
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setOutdated(isOutdated);
    }

    @Override
    public @NotNull List<String> getOptions() {
      return ((GPlumForeignTableColumn)getDelegate()).getOptions();
    }

    /**
     * The early return happens only when both the new and the current list are empty. Any other
     * call, even one with equal contents, marks the element modified.
     */
    @Override
    public void setOptions(@Nullable List<String> value) {
      if (value.isEmpty() && ((GPlumForeignTableColumn)getDelegate()).getOptions().isEmpty()) return;
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setOptions(value);
    }

    @Override
    public void setOptions(String... value) {
      // Arrays.asList wraps the varargs array without copying it. Calling this with no arguments
      // leaves the element untouched if its options are already empty.
      setOptions(Arrays.asList(value));
    }

    @Override
    public @NotNull DataType getDataType() {
      return ((GPlumForeignTableColumn)getDelegate()).getDataType();
    }

    @Override
    public void setDataType(@NotNull DataType type) {
      if (((GPlumForeignTableColumn)getDelegate()).getDataType().equals(type)) return;
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setDataType(type);
    }

    @Override
    public boolean isNotNull() {
      return ((GPlumForeignTableColumn)getDelegate()).isNotNull();
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (((GPlumForeignTableColumn)getDelegate()).isNotNull() == notNull) return;
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setNotNull(notNull);
    }

    @Override
    public long getStateNumber() {
      return ((GPlumForeignTableColumn)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long value) {
      if (((GPlumForeignTableColumn)getDelegate()).getStateNumber() == value) return;
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setStateNumber(value);
    }

    @Override
    public boolean isInherited() {
      return ((GPlumForeignTableColumn)getDelegate()).isInherited();
    }

    @Override
    public void setInherited(boolean value) {
      if (((GPlumForeignTableColumn)getDelegate()).isInherited() == value) return;
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setInherited(value);
    }

    @Override
    public @Nullable String getDefaultExpression() {
      return ((GPlumForeignTableColumn)getDelegate()).getDefaultExpression();
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(((GPlumForeignTableColumn)getDelegate()).getDefaultExpression(), defaultExpression)) return;
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setDefaultExpression(defaultExpression);
    }

    @Override
    public long getTypeId() {
      return ((GPlumForeignTableColumn)getDelegate()).getTypeId();
    }

    @Override
    public void setTypeId(long typeId) {
      if (((GPlumForeignTableColumn)getDelegate()).getTypeId() == typeId) return;
      modifying(true);
      ((GPlumForeignTableColumn)getDelegate()).setTypeId(typeId);
    }

    @Override
    public @Nullable PgGPlumBaseDefType getType() {
      // The type is looked up by id among the database's def types. The result is null when no def
      // type with that id is present.
      PgGPlumBaseDefType res = GPlumGeneratedModelUtil.findInDatabase(this, getTypeId(), LightRoot.LightDatabase.LightSchema.LightDefType.META, PgGPlumBaseDefType.class);
      if (res != null) return res;
      return null;
    }
  }

  /**
   * A view in a schema with three child families: columns, rules and triggers.
   */
  static final class View extends BaseRegularElement<GPlumView> implements GPlumView {
    private final BasePositioningNamingFamily<ViewColumn> myColumns = new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, ViewColumn::new);
    private final BaseNamingIdentifyingFamily<Rule> myRules = new BaseNamingIdentifyingFamily<>(this, ObjectKind.RULE, Rule::new);
    /**
     * getFamilyKinds and getFamilies list the families in this order, column, rule, trigger, and
     * getChildren walks them in the same order. Keep all three aligned when adding a family.
     */
    private final BaseNamingIdentifyingFamily<Trigger> myTriggers = new BaseNamingIdentifyingFamily<>(this, ObjectKind.TRIGGER, Trigger::new);

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.VIEW;
    }

    private View(@NotNull BaseFamily<View> parentFamily, @Nullable BasicDataObject d) {
      super(parentFamily, d);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull Schema getParent() {
      // The owner of the parent family is always a Schema for views.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<View> getParentFamily() {
      //noinspection unchecked
      return (BaseNamingIdentifyingFamily<View>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumView)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> properties) {
      //noinspection unchecked
      getMetaObject().dataDeserializer.accept(this, properties);
    }

    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<? extends @NotNull BasicModElement> getChildren() {
      // Flattens every family, so children come out as columns first, then rules, then triggers.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      return Arrays.asList(ObjectKind.COLUMN, ObjectKind.RULE, ObjectKind.TRIGGER);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Arrays.asList(myColumns, myRules, myTriggers);
    }

    public boolean hasChildren() {
      // This checks the families directly, so it needs no iterator over the children.
      return !myColumns.isEmpty()
             || !myRules.isEmpty()
             || !myTriggers.isEmpty();
    }

    @Override
    public @Nullable String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    /**
     * The plain identity includes surrogate elements; identity(false) is the variant that excludes
     * them.
     */
    @Override
    public @NotNull String identity() {
      //noinspection DataFlowIssue
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      // The BasicElement overload is used because a view has no position among its siblings.
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }
  }

}
