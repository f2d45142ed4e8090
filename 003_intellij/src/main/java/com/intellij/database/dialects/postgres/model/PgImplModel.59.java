package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * In-memory PostgreSQL model; META registers the factory that builds an empty instance over the
 * given text storage.
 */
final class PgImplModel extends BaseModel implements PgModel {

  /**
   * Every PgImplModel is created through this factory, tied to Dbms.POSTGRES and rooted at
   * LightRoot.META.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, textStorage -> new PgImplModel(textStorage));

  /**
   * Setters follow one pattern: return early when the delegate already holds the value, so
   * modifying(true) runs only on an actual change, and before the delegate is touched.
   */
  static final class LocalTable extends BaseRegularElement<PgLocalTable> implements PgLocalTable {
    private final BasePositioningNamingFamily<LocalTableColumn> myColumns = new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, LocalTableColumn::new);
    private final BaseNamingIdentifyingFamily<Index> myIndices = new BaseNamingIdentifyingFamily<>(this, ObjectKind.INDEX, Index::new);
    private final BaseNamingIdentifyingFamily<Key> myKeys = new BaseNamingIdentifyingFamily<>(this, ObjectKind.KEY, Key::new);
    private final BaseNamingIdentifyingFamily<ForeignKey> myForeignKeys = new BaseNamingIdentifyingFamily<>(this, ObjectKind.FOREIGN_KEY, ForeignKey::new);
    private final BaseNamingIdentifyingFamily<Check> myChecks = new BaseNamingIdentifyingFamily<>(this, ObjectKind.CHECK, Check::new);
    private final BaseNamingIdentifyingFamily<Rule> myRules = new BaseNamingIdentifyingFamily<>(this, ObjectKind.RULE, Rule::new);
    private final BaseNamingIdentifyingFamily<Trigger> myTriggers = new BaseNamingIdentifyingFamily<>(this, ObjectKind.TRIGGER, Trigger::new);

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.COLUMN) return myColumns;
      if (kind == ObjectKind.INDEX) return myIndices;
      if (kind == ObjectKind.KEY) return myKeys;
      if (kind == ObjectKind.FOREIGN_KEY) return myForeignKeys;
      if (kind == ObjectKind.CHECK) return myChecks;
      if (kind == ObjectKind.RULE) return myRules;
      if (kind == ObjectKind.TRIGGER) return myTriggers;
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }
    @Override
    public void setObjectId(long objectId) {
      // The order matters: the database index is keyed by object id, so the old id must be
      // unregistered while the delegate still holds it, and the element re-registered under the
      // new one.
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);
      Database database = (Database)getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }
    @Override
    public void setName(@NotNull String name) {
      // An unchanged name returns before handleRename, so rename handling never sees identical old
      // and new names.
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // Captured before the delegate is updated, because after setName the getter already reports
      // the new name.
      String oldName = getName();
      getDelegate().setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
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

    @Override
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }
    @Override
    public void setComment(@Nullable String comment) {
      // eq compares nullable values, so null to null counts as no change.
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
    public boolean isWithOids() {
      return getDelegate().isWithOids();
    }
    @Override
    public void setWithOids(boolean withOids) {
      if (getDelegate().isWithOids() == withOids) return;
      modifying(true);
      getDelegate().setWithOids(withOids);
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
    public @NotNull List<String> getOptions() {
      return getDelegate().getOptions();
    }
    @Override
    public void setOptions(@Nullable List<String> options) {
      // Only two empty lists are treated as equal; any non-empty value, even one matching the
      // current list, marks the table modified and replaces the stored list.
      if (options.isEmpty() && getDelegate().getOptions().isEmpty()) return;
      modifying(true);
      getDelegate().setOptions(options);
    }
    @Override
    public void setOptions(String... options) {
      // The varargs overload wraps the array in a fixed-size list before handing it on.
      setOptions(Arrays.asList(options));
    }

    @Override
    public @NotNull List<Long> getAncestorIds() {
      return getDelegate().getAncestorIds();
    }
    @Override
    public void setAncestorIds(@Nullable List<Long> ancestorIds) {
      // Same rule as options: only the empty-to-empty case skips the update.
      if (ancestorIds.isEmpty() && getDelegate().getAncestorIds().isEmpty()) return;
      modifying(true);
      getDelegate().setAncestorIds(ancestorIds);
    }
    @Override
    public void setAncestorIds(Long... ancestorIds) {
      setAncestorIds(Arrays.asList(ancestorIds));
    }

    @Override
    public @NotNull Set<Long> getSuccessorIds() {
      return getDelegate().getSuccessorIds();
    }
    @Override
    public void setSuccessorIds(@Nullable Set<Long> successorIds) {
      // Set variant of the same rule; a non-empty set is always written through.
      if (successorIds.isEmpty() && getDelegate().getSuccessorIds().isEmpty()) return;
      modifying(true);
      getDelegate().setSuccessorIds(successorIds);
    }

    @Override
    public boolean isTemporary() {
      return getDelegate().isTemporary();
    }
    @Override
    public void setTemporary(boolean temporary) {
      if (getDelegate().isTemporary() == temporary) return;
      modifying(true);
      getDelegate().setTemporary(temporary);
    }

    @Override
    public @Nullable String getOwner() {
      return getDelegate().getOwner();
    }
    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(getDelegate().getOwner(), owner)) return;
      modifying(true);
      getDelegate().setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return getDelegate().isFaceless();
    }
    @Override
    public void setFaceless(boolean faceless) {
      if (getDelegate().isFaceless() == faceless) return;
      modifying(true);
      getDelegate().setFaceless(faceless);
    }

    @Override
    public boolean isSystem() {
      return getDelegate().isSystem();
    }
    @Override
    public void setSystem(boolean system) {
      if (getDelegate().isSystem() == system) return;
      modifying(true);
      getDelegate().setSystem(system);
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

    @Override
    public boolean isPartitioned() {
      return getDelegate().isPartitioned();
    }
    @Override
    public void setPartitioned(boolean partitioned) {
      if (getDelegate().isPartitioned() == partitioned) return;
      modifying(true);
      getDelegate().setPartitioned(partitioned);
    }

    @Override
    public boolean isPartition() {
      return getDelegate().isPartition();
    }
    @Override
    public void setPartition(boolean partition) {
      if (getDelegate().isPartition() == partition) return;
      modifying(true);
      getDelegate().setPartition(partition);
    }

    @Override
    public @Nullable String getPartitionKey() {
      return getDelegate().getPartitionKey();
    }
    @Override
    public void setPartitionKey(@Nullable String partitionKey) {
      if (eq(getDelegate().getPartitionKey(), partitionKey)) return;
      modifying(true);
      getDelegate().setPartitionKey(partitionKey);
    }

    @Override
    public @Nullable String getPartitionExpression() {
      return getDelegate().getPartitionExpression();
    }
    @Override
    public void setPartitionExpression(@Nullable String partitionExpression) {
      if (eq(getDelegate().getPartitionExpression(), partitionExpression)) return;
      modifying(true);
      getDelegate().setPartitionExpression(partitionExpression);
    }

    @Override
    public @Nullable PgTablespace getTablespace() {
      // The tablespace is resolved by id against the root model each call, so an id with no
      // matching tablespace yields null.
      PgTablespace res = PgGeneratedModelUtil.findInRoot(this, getTablespaceId(), LightRoot.LightTablespace.META, PgTablespace.class);
      if (res != null) return res;
      return null;
    }
  }

  /**
   * Foreign tables carry rules, columns, checks and triggers, but no indices, keys or foreign
   * keys.
   */
  static final class ForeignTable extends BaseRegularElement<PgForeignTable> implements PgForeignTable {
    private final BaseNamingIdentifyingFamily<Rule> myRules;
    private final BasePositioningNamingFamily<ForeignTableColumn> myColumns;
    private final BaseNamingIdentifyingFamily<Check> myChecks;
    private final BaseNamingIdentifyingFamily<Trigger> myTriggers;

    /**
     * Families are built after super() so their owner is fully set up; registration comes last so
     * the database index only sees a complete element.
     */
    private ForeignTable(@NotNull BaseFamily<ForeignTable> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      myRules = new BaseNamingIdentifyingFamily<>(this, ObjectKind.RULE, Rule::new);
      myColumns = new BasePositioningNamingFamily<>(this, ObjectKind.COLUMN, ForeignTableColumn::new);
      myChecks = new BaseNamingIdentifyingFamily<>(this, ObjectKind.CHECK, Check::new);
      myTriggers = new BaseNamingIdentifyingFamily<>(this, ObjectKind.TRIGGER, Trigger::new);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull Schema getParent() {
      // A foreign table's parent family is always owned by a Schema; the cast relies on that.
      Schema owner = (Schema)getParentFamily().owner;
      return owner;
    }

    @Override
    public @NotNull ObjectKind getKind() {
      ObjectKind kind = ObjectKind.FOREIGN_TABLE;
      return kind;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Deserialization goes through the meta object's deserializer, which sets fields on this
      // element from the name-value map.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ForeignTable> getParentFamily() {
      BaseNamingIdentifyingFamily res = (BaseNamingIdentifyingFamily)super.getParentFamily();
      return res;
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      Schema parent = getParent();
      return parent;
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // Children come out family by family in getFamilies order, so rules precede columns.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      // Must list kinds in the same order as getFamilies, since callers can pair the two lists by
      // position.
      return Arrays.asList(ObjectKind.RULE, ObjectKind.COLUMN, ObjectKind.CHECK, ObjectKind.TRIGGER);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Arrays.asList(myRules, myColumns, myChecks, myTriggers);
    }

    public boolean hasChildren() {
      // True as soon as any one of the four families has an element.
      return !myRules.isEmpty() || !myColumns.isEmpty() || !myChecks.isEmpty() || !myTriggers.isEmpty();
    }

    @Override
    public @Nullable String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      // The no-argument form always includes surrogate names in the identity.
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      // Predecessors are computed by the shared table logic, hence the view as PgTable.
      return PgGeneratedModelUtil.getPredecessors((PgTable)this);
    }

    @Override
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    @Override
    public @NotNull String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      // The database is reached through the schema rather than stored on the table.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }
  }
}
