package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.PgGPlumBaseDefType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.SequenceIdentity;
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

/**
 * PostgreSQL model. Each element class wraps a data object and reaches it through getDelegate().
 */
final class PgImplModel extends BaseModel implements PgModel {

  /**
   * Binds Dbms.POSTGRES, the LightRoot meta root and PgModel. The factory casts the storage to
   * ModelTextStorage, so any other storage type fails with ClassCastException.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel(Dbms.POSTGRES, LightRoot.META, PgModel.class,
    storage -> new PgImplModel((ModelTextStorage)storage));

  /**
   * Elements' implementation classes below
   */

  static final class ForeignTableColumn extends BaseRegularElement<PgForeignTableColumn> implements PgForeignTableColumn {

    /**
     * Column of a foreign table. Its properties live in the PgForeignTableColumn delegate, and
     * this class forwards reads and guarded writes to it.
     */
    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.COLUMN;
    }

    private ForeignTableColumn(@NotNull BaseFamily<ForeignTableColumn> parentFamily,
                               @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
    }

    @NotNull
    @Override
    public ForeignTable getParent() {
      // The owner of the parent family is cast to ForeignTable, so this column may only be placed
      // in a foreign table's column family.
      return (ForeignTable)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BasePositioningNamingFamily<ForeignTableColumn> getParentFamily() {
      return (BasePositioningNamingFamily<ForeignTableColumn>)super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      return getParent();
    }

    /**
     * Export is handed wholly to the delegate, so exported names and values are whatever the data
     * object writes.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgForeignTableColumn)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Properties are applied by the meta object's deserializer rather than field by field here.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      JBIterable iterable = PgGeneratedModelUtil.getDasChildren(this, kind);
      if (iterable == null) {
        $$$reportNull$$$0(7);
      }
      return iterable;
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getChildren() {
      // A foreign table column is a leaf: it owns no families, so children, family kinds and
      // families are all empty.
      JBIterable iterable = JBIterable.empty();
      if (iterable == null) {
        $$$reportNull$$$0(8);
      }
      return iterable;
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      List list = Collections.emptyList();
      if (list == null) {
        $$$reportNull$$$0(9);
      }
      return list;
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List list = Collections.emptyList();
      if (list == null) {
        $$$reportNull$$$0(10);
      }
      return list;
    }

    /**
     * Constant false, matching the empty family list.
     */
    public boolean hasChildren() {
      return false;
    }

    @Override
    @Nullable
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Override
    @Nullable
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      // The no-argument form always includes surrogate parts.
      String identity = identity(true);
      if (identity == null) {
        $$$reportNull$$$0(11);
      }
      return identity;
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      JBIterable iterable = PgGeneratedModelUtil.getPredecessors(this);
      if (iterable == null) {
        $$$reportNull$$$0(12);
      }
      return iterable;
    }

    @NotNull
    @Override
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      String s = PgGeneratedModelUtil.calculateDisplayOrder(this);
      if (s == null) {
        $$$reportNull$$$0(13);
      }
      return s;
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      String s = PgGeneratedModelUtil.identity(this, includingSurrogate);
      if (s == null) {
        $$$reportNull$$$0(14);
      }
      return s;
    }

    @NotNull
    public String getDisplayName() {
      String displayName = PgGeneratedModelUtil.getDisplayName(this);
      if (displayName == null) {
        $$$reportNull$$$0(15);
      }
      return displayName;
    }

    @Override
    public boolean isAutoInc() {
      return PgGeneratedModelUtil.isAutoInc(this);
    }

    @Override
    public void setAutoInc(boolean autoInc) {
      PgGeneratedModelUtil.setAutoInc(this, autoInc);
    }

    @Override
    @Nullable
    public SequenceIdentity getSequenceIdentity() {
      return PgGeneratedModelUtil.getSequenceIdentity(this);
    }

    @Override
    public void setSequenceIdentity(@Nullable SequenceIdentity sequenceIdentity) {
      PgGeneratedModelUtil.setSequenceIdentity(this, sequenceIdentity);
    }

    @Override
    public boolean isComputed() {
      return PgGeneratedModelUtil.isComputed(this);
    }

    @Override
    public void setComputed(boolean computed) {
      PgGeneratedModelUtil.setComputed(this, computed);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      // The database is reached through the parent; null when there is none.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    @Nullable
    public PgSchema getSchema() {
      // The schema comes from the foreign table, and is null when getForeignTable() returns null.
      PgForeignTable foreignTable = getForeignTable();
      return foreignTable != null ? foreignTable.getSchema() : null;
    }

    @Override
    @Nullable
    public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // The kind must not be null, but every kind yields null because a column owns no families.
      if (kind == null) {
        $$$reportNull$$$0(16);
      }
      return null;
    }

    @Override
    public short getPosition() {
      return ((PgForeignTableColumn)getDelegate()).getPosition();
    }

    @Override
    public void setPosition(short position) {
      // Each setter compares with the delegate's current value first and returns early, so
      // modifying(true) is signalled only when the value really changes; setting the same value
      // leaves the element unmodified.
      if (((PgForeignTableColumn)getDelegate()).getPosition() == position) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setPosition(position);
    }

    @Override
    @NotNull
    public String getName() {
      String string = ((PgForeignTableColumn)getDelegate()).getName();
      if (string == null) {
        $$$reportNull$$$0(17);
      }
      return string;
    }

    @Override
    public void setName(@NotNull String name) {
      if (name == null) {
        $$$reportNull$$$0(18);
      }
      // A name equal to the current one returns here, without marking the element modified and
      // without calling handleRename.
      if (((PgForeignTableColumn)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // The old name must be read before the delegate is updated, so that handleRename gets the
      // name being replaced; read after setName it would be the new name.
      String oldName = getName();
      ((PgForeignTableColumn)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgForeignTableColumn)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((PgForeignTableColumn)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgForeignTableColumn)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((PgForeignTableColumn)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((PgForeignTableColumn)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((PgForeignTableColumn)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    @Nullable
    public String getComment() {
      return ((PgForeignTableColumn)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // eq compares two nullable comments, so setting null over a null comment is a no-op.
      if (eq(((PgForeignTableColumn)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((PgForeignTableColumn)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((PgForeignTableColumn)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setOutdated(outdated);
    }

    @Override
    @NotNull
    public DataType getDataType() {
      DataType dataType = ((PgForeignTableColumn)getDelegate()).getDataType();
      if (dataType == null) {
        $$$reportNull$$$0(19);
      }
      return dataType;
    }

    @Override
    public void setDataType(@NotNull DataType dataType) {
      if (dataType == null) {
        $$$reportNull$$$0(20);
      }
      // Compared with equals, so an equal DataType instance does not mark the column modified.
      if (((PgForeignTableColumn)getDelegate()).getDataType().equals(dataType)) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setDataType(dataType);
    }

    @Override
    public boolean isNotNull() {
      return ((PgForeignTableColumn)getDelegate()).isNotNull();
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (((PgForeignTableColumn)getDelegate()).isNotNull() == notNull) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setNotNull(notNull);
    }

    @Override
    public long getStateNumber() {
      return ((PgForeignTableColumn)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (((PgForeignTableColumn)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setStateNumber(stateNumber);
    }

    @Override
    public boolean isInherited() {
      return ((PgForeignTableColumn)getDelegate()).isInherited();
    }

    @Override
    public void setInherited(boolean inherited) {
      if (((PgForeignTableColumn)getDelegate()).isInherited() == inherited) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setInherited(inherited);
    }

    @Override
    @Nullable
    public String getDefaultExpression() {
      return ((PgForeignTableColumn)getDelegate()).getDefaultExpression();
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      // Nullable like the comment: a null expression set over null returns without a modification.
      if (eq(((PgForeignTableColumn)getDelegate()).getDefaultExpression(), defaultExpression)) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setDefaultExpression(defaultExpression);
    }

    @Override
    public long getTypeId() {
      return ((PgForeignTableColumn)getDelegate()).getTypeId();
    }

    @Override
    public void setTypeId(long typeId) {
      if (((PgForeignTableColumn)getDelegate()).getTypeId() == typeId) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setTypeId(typeId);
    }

    @Override
    @NotNull
    public List<String> getOptions() {
      List options = ((PgForeignTableColumn)getDelegate()).getOptions();
      if (options == null) {
        $$$reportNull$$$0(21);
      }
      return options;
    }

    @Override
    public void setOptions(@Nullable List<String> options) {
      // Only an empty-to-empty change is skipped. Any non-empty list marks the element modified,
      // even one equal to the current options.
      if (options.isEmpty() && ((PgForeignTableColumn)getDelegate()).getOptions().isEmpty()) return;
      modifying(true);
      ((PgForeignTableColumn)getDelegate()).setOptions(options);
    }

    @Override
    public void setOptions(String... options) {
      // Arrays.asList wraps the varargs array as a fixed-size list. A call with no arguments
      // reaches the empty-to-empty skip above.
      setOptions(Arrays.asList(options));
    }

    /**
     * Resolves the column's type by looking up getTypeId() among the def types of the database.
     * Returns null when no def type has that id.
     */
    @Nullable
    public PgGPlumBaseDefType getType() {
      PgGPlumBaseDefType res;
      //noinspection unchecked
      res = PgGeneratedModelUtil.findInDatabase(this, getTypeId(), LightRoot.LightDatabase.LightSchema.LightDefType.META,
                                                PgGPlumBaseDefType.class);
      if (res != null) return res;
      return null;
    }
  }

  static final class View extends BaseRegularElement<PgView> implements PgView {
    /**
     * The three families are created with this view as owner. Columns keep positions; rules and
     * triggers are named and identified.
     */
    private final BasePositioningNamingFamily<ViewColumn> myColumns = new BasePositioningNamingFamily<>(
      this, ObjectKind.COLUMN, ViewColumn::new);
    private final BaseNamingIdentifyingFamily<Rule> myRules = new BaseNamingIdentifyingFamily<>(
      this, ObjectKind.RULE, Rule::new);
    private final BaseNamingIdentifyingFamily<Trigger> myTriggers = new BaseNamingIdentifyingFamily<>(
      this, ObjectKind.TRIGGER, Trigger::new);

    /**
     * Each view registers itself with its Database under getObjectId() while being built, so
     * creating a View also makes it findable by id. The cast requires the database to be this
     * model's Database class.
     */
    private View(@NotNull BaseFamily<View> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.VIEW;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<View> getParentFamily() {
      return (BaseNamingIdentifyingFamily<View>)super.getParentFamily();
    }

    @Override
    public boolean isObfuscated() {
      return PgGeneratedModelUtil.isObfuscated(this);
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgView)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      JBIterable iterable = PgGeneratedModelUtil.getDasChildren(this, kind);
      if (iterable == null) {
        $$$reportNull$$$0(7);
      }
      return iterable;
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getChildren() {
      // Children come out family by family in getFamilies() order: all columns, then rules, then
      // triggers.
      JBIterable iterable = JBIterable.from(getFamilies()).flatten(Functions.id());
      if (iterable == null) {
        $$$reportNull$$$0(8);
      }
      return iterable;
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      // Kept in the same order as getFamilies(): columns, rules, triggers.
      List list = Arrays.asList(ObjectKind.COLUMN, ObjectKind.RULE, ObjectKind.TRIGGER);
      if (list == null) {
        $$$reportNull$$$0(9);
      }
      return list;
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List list = Arrays.asList(myColumns, myRules, myTriggers);
      if (list == null) {
        $$$reportNull$$$0(10);
      }
      return list;
    }

    public boolean hasChildren() {
      // True as soon as any of the three families holds an element.
      return !myColumns.isEmpty() || !myRules.isEmpty() || !myTriggers.isEmpty();
    }

    @Override
    @Nullable
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Override
    @Nullable
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      String identity = identity(true);
      if (identity == null) {
        $$$reportNull$$$0(11);
      }
      return identity;
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      JBIterable iterable = PgGeneratedModelUtil.getPredecessors(this);
      if (iterable == null) {
        $$$reportNull$$$0(12);
      }
      return iterable;
    }

    @NotNull
    @Override
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      String s = PgGeneratedModelUtil.calculateDisplayOrder(this);
      if (s == null) {
        $$$reportNull$$$0(13);
      }
      return s;
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      String s = PgGeneratedModelUtil.identity(this, includingSurrogate);
      if (s == null) {
        $$$reportNull$$$0(14);
      }
      return s;
    }

    @NotNull
    public String getDisplayName() {
      String displayName = PgGeneratedModelUtil.getDisplayName(this);
      if (displayName == null) {
        $$$reportNull$$$0(15);
      }
      return displayName;
    }
  }
}
