package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  static final class DefTypeCheck extends BaseRegularElement<GPlumDefTypeCheck> implements GPlumDefTypeCheck {
    /**
     * A check that belongs to a DefType. The constructor registers the element by object id and
     * reaches the database through the parent family's owner, so that family's owner must already
     * be a DefType attached to a Database.
     */
    private DefTypeCheck(@NotNull BaseFamily<DefTypeCheck> parentFamily,
                         @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      // make the element findable by its object id in the owning database
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public ObjectKind getKind() {
      ObjectKind kind = ObjectKind.CHECK;
      return kind;
    }

    @Override
    @NotNull
    public DefType getParent() {
      // The owner of the parent family is taken to be a DefType. Placing a check in a family owned
      // by anything else fails here with a ClassCastException.
      DefType owner = (DefType)getParentFamily().owner;
      return owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<DefTypeCheck> getParentFamily() {
      BaseNamingIdentifyingFamily parentFamily = (BaseNamingIdentifyingFamily)super.getParentFamily();
      return parentFamily;
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      DefType parent = getParent();
      return parent;
    }

    /**
     * Export is delegated entirely to the delegate object, which is taken to implement
     * GPlumDefTypeCheck.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumDefTypeCheck)getDelegate()).exportProperties(consumer);
    }

    /**
     * Import goes through the meta object's deserializer rather than the delegate, so export and
     * import are not symmetric in code path.
     */
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable final ObjectKind kind) {
      JBIterable<@NotNull ? extends BasicModElement> dasChildren = GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
      return dasChildren;
    }

    /**
     * A check is a leaf. No families, no children, and familyOf returns null for any kind; these
     * must stay consistent with hasChildren() returning false.
     */
    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      JBIterable iterable = JBIterable.empty();
      return iterable;
    }

    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      List list = Collections.emptyList();
      return list;
    }

    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List list = Collections.emptyList();
      return list;
    }

    public boolean hasChildren() { return false;}

    @Nullable
    @Override
    public String getRealName() { return GPlumGeneratedModelUtil.getRealName(this); }

    @Nullable
    @Override
    public String getNaturalName() { return GPlumGeneratedModelUtil.getNaturalName(this); }

    /**
     * The identity always includes surrogate parts, since it is identity(true).
     */
    @NotNull
    @Override
    public String identity() {
      String s = identity(true);
      return s;
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      JBIterable predecessors = GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
      return predecessors;
    }

    @NotNull
    @Override
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      String s = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
      return s;
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      String s = GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
      return s;
    }

    @NotNull
    public String getDisplayName() {
      String displayName = GPlumGeneratedModelUtil.getDisplayName(this);
      return displayName;
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      // The database is always the one of the parent, with no lookup of its own.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Nullable
    @Override
    public GPlumSchema getSchema() {
      // The schema comes from the def type, and the result is null when there is no def type.
      final GPlumDefType defType = getDefType();
      return defType != null ? defType.getSchema() : null;
    }

    @Nullable
    @Override
    public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    /**
     * The old id must be unregistered before the delegate changes, because getObjectId() reads
     * from the delegate; doing it afterwards would drop the entry under the new id instead.
     * Unchanged ids return early, so no modification is flagged and the registry is left alone.
     */
    @Override
    public void setObjectId(long objectId) {
      if (getDelegate().getObjectId() == objectId) return;
      // The element is flagged modified only when the value really changes. The same
      // compare-then-flag-then-set pattern is used by every setter below.
      modifying(true);
      // re-register the element under its new object id
      Database db = (Database)getDatabase();
      db.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      db.registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public String getName() {
      String name = getDelegate().getName();
      return name;
    }

    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // The old name is read before the delegate is updated, so handleRename gets the name the
      // element had before the change.
      String oldName = getName();
      getDelegate().setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) return;
      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) return;
      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Nullable
    @Override
    public String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // eq compares two nulls as equal, so clearing an absent comment does nothing and does not
      // mark the element modified.
      if (eq(getDelegate().getComment(), comment)) return;
      modifying(true);
      getDelegate().setComment(comment);

    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) return;
      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Override
    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (getDelegate().getStateNumber() == stateNumber) return;
      modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }

    @Nullable
    @Override
    public String getPredicate() {
      return getDelegate().getPredicate();
    }

    @Override
    public void setPredicate(@Nullable String predicate) {
      // Same null-tolerant comparison as for the comment: setting null over null is a no-op.
      if (eq(getDelegate().getPredicate(), predicate)) return;
      modifying(true);
      getDelegate().setPredicate(predicate);
    }
  }

  static final class LocalTable extends BaseRegularElement<GPlumLocalTable> implements GPlumLocalTable {
    /**
     * Columns use a positioning family, so their order is kept. The other families are keyed by
     * name and identity.
     */
    private final BasePositioningNamingFamily<LocalTableColumn> myColumns = new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN,
                                                                                                                           LocalTableColumn::new
    );

    private final BaseNamingIdentifyingFamily<Index> myIndices = new BaseNamingIdentifyingFamily<>(this, ObjectKind.INDEX,
                                                                                                              Index::new
    );

    private final BaseNamingIdentifyingFamily<Key> myKeys = new BaseNamingIdentifyingFamily<>(this, ObjectKind.KEY,
                                                                                                          Key::new
    );

    private final BaseNamingIdentifyingFamily<ForeignKey> myForeignKeys = new BaseNamingIdentifyingFamily<>(this, ObjectKind.FOREIGN_KEY,
                                                                                                              ForeignKey::new
    );

    private final BaseNamingIdentifyingFamily<Check> myChecks = new BaseNamingIdentifyingFamily<>(this, ObjectKind.CHECK,
                                                                                                          Check::new
    );

    private final BaseNamingIdentifyingFamily<Rule> myRules = new BaseNamingIdentifyingFamily<>(this, ObjectKind.RULE,
                                                                                                        Rule::new
    );

    private final BaseNamingIdentifyingFamily<Trigger> myTriggers = new BaseNamingIdentifyingFamily<>(this, ObjectKind.TRIGGER,
                                                                                                                  Trigger::new
    );

    private final BaseNamingIdentifyingFamily<Partition> myPartitions = new BaseNamingIdentifyingFamily<>(this, ObjectKind.PARTITION,
                                                                                                                  Partition::new
    );

    /**
     * A table with eight child families. Field initializers run after super() and before the
     * registration line, so all families exist once the table is registered under its delegate's
     * object id.
     */
    private LocalTable(@NotNull BaseFamily<LocalTable> parentFamily,
                       @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      // make the element findable by its object id in the owning database
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public ObjectKind getKind() {
      ObjectKind kind = ObjectKind.TABLE;
      return kind;
    }

    @Override
    @NotNull
    public Schema getParent() {
      // The owner of the parent family is taken to be a Schema. Any other owner causes a
      // ClassCastException.
      Schema owner = (Schema)getParentFamily().owner;
      return owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<LocalTable> getParentFamily() {
      BaseNamingIdentifyingFamily parentFamily = (BaseNamingIdentifyingFamily)super.getParentFamily();
      return parentFamily;
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      Schema parent = getParent();
      return parent;
    }

    /**
     * Export is delegated to the delegate object, which is taken to implement GPlumLocalTable.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumLocalTable)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable final ObjectKind kind) {
      JBIterable<@NotNull ? extends BasicModElement> dasChildren = GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
      return dasChildren;
    }

    @Override
    @NotNull
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // Children are listed family by family in getFamilies() order. For example, two columns and
      // one index give column, column, index.
      JBIterable iterable = JBIterable.from(getFamilies()).flatten(Functions.id());
      return iterable;
    }

    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      // The order must match getFamilies(), so that the kind at each index describes the family at
      // the same index.
      List list = Arrays.asList(new ObjectKind[] {
        ObjectKind.COLUMN, ObjectKind.INDEX, ObjectKind.KEY, ObjectKind.FOREIGN_KEY, ObjectKind.CHECK, ObjectKind.RULE, ObjectKind.TRIGGER, ObjectKind.PARTITION});
      return list;
    }

    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      // A new fixed-size list on each call, in the same order as getFamilyKinds(). getChildren()
      // walks it, so columns come first and partitions last.
      List list = Arrays.asList(new BaseNamingFamily[] {myColumns, myIndices, myKeys, myForeignKeys, myChecks, myRules, myTriggers, myPartitions});
      return list;
    }

    public boolean hasChildren() {
      // Every family in getFamilies() must be checked here. Otherwise a table whose only children
      // are in an unchecked family would report no children.
      return !myColumns.isEmpty() || !myIndices.isEmpty() || !myKeys.isEmpty() || !myForeignKeys.isEmpty() || !myChecks.isEmpty() || !myRules.isEmpty() || !myTriggers.isEmpty() || !myPartitions.isEmpty();
    }

    @Nullable
    @Override
    public String getRealName() { return GPlumGeneratedModelUtil.getRealName(this); }

    @Nullable
    @Override
    public String getNaturalName() { return GPlumGeneratedModelUtil.getNaturalName(this); }

    @NotNull
    @Override
    public String identity() {
      String s = identity(true);
      return s;
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      // The cast selects the table-specific getPredecessors overload at compile time. DefTypeCheck
      // passes a BasicElement and gets the generic one.
      Iterable predecessors = GPlumGeneratedModelUtil.getPredecessors((GPlumLocalTable)this);
      return predecessors;
    }

    @NotNull
    @Override
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      String s = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
      return s;
    }

    @NotNull
    @Override
    public String identity(boolean includingSurrogate) {
      String s = GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
      return s;
    }

    @NotNull
    public String getDisplayName() {
      String displayName = GPlumGeneratedModelUtil.getDisplayName(this);
      return displayName;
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

    /**
     * Returns the table's own family field, so changes made through the result affect this table.
     */
    @NotNull
    @Override
    public ModPositioningNamingFamily<? extends GPlumLocalTableColumn> getColumns() {
      BasePositioningNamingFamily myColumns = this.myColumns;
      return myColumns;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends GPlumIndex> getIndices() {
      BaseNamingIdentifyingFamily myIndices = this.myIndices;
      return myIndices;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends GPlumKey> getKeys() {
      BaseNamingIdentifyingFamily myKeys = this.myKeys;
      return myKeys;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends GPlumForeignKey> getForeignKeys() {
      BaseNamingIdentifyingFamily myForeignKeys = this.myForeignKeys;
      return myForeignKeys;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends GPlumCheck> getChecks() {
      BaseNamingIdentifyingFamily myChecks = this.myChecks;
      return myChecks;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends GPlumRule> getRules() {
      BaseNamingIdentifyingFamily myRules = this.myRules;
      return myRules;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends GPlumTrigger> getTriggers() {
      BaseNamingIdentifyingFamily myTriggers = this.myTriggers;
      return myTriggers;
    }
  }
}
