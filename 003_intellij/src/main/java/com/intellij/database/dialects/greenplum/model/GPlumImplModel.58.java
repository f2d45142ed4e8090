package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.greenplum.model.properties.GPlumPartitionTree;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.database.model.ObjectKind.CHECK;
import static com.intellij.database.model.ObjectKind.COLUMN;
import static com.intellij.database.model.ObjectKind.FOREIGN_KEY;
import static com.intellij.database.model.ObjectKind.INDEX;
import static com.intellij.database.model.ObjectKind.KEY;
import static com.intellij.database.model.ObjectKind.PARTITION;
import static com.intellij.database.model.ObjectKind.RULE;
import static com.intellij.database.model.ObjectKind.TRIGGER;
import static java.util.Arrays.asList;

/**
 * Greenplum model implementation; META ties the Greenplum dialect to a factory that builds this
 * model from text storage.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory casts its argument to ModelTextStorage, so it must be given one.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class,
                                                                             textStorage -> new GPlumImplModel((ModelTextStorage)textStorage));

  /**
   * A regular Greenplum table. Each setter returns early when the value is unchanged, so
   * modifying(true) is signalled only for real changes.
   */
  static final class LocalTable extends BaseRegularElement<GPlumLocalTable> implements GPlumLocalTable {
    /**
     * Columns use a positioning family, so their order is kept; the other child kinds are
     * identified by name.
     */
    private final BasePositioningNamingFamily<LocalTableColumn> myColumns = new BasePositioningNamingFamily<>(this, COLUMN, LocalTableColumn::new);
    private final BaseNamingIdentifyingFamily<Index> myIndices = new BaseNamingIdentifyingFamily<>(this, INDEX, Index::new);
    private final BaseNamingIdentifyingFamily<Key> myKeys = new BaseNamingIdentifyingFamily<>(this, KEY, Key::new);
    private final BaseNamingIdentifyingFamily<ForeignKey> myForeignKeys = new BaseNamingIdentifyingFamily<>(this, FOREIGN_KEY, ForeignKey::new);
    private final BaseNamingIdentifyingFamily<Check> myChecks = new BaseNamingIdentifyingFamily<>(this, CHECK, Check::new);
    private final BaseNamingIdentifyingFamily<Rule> myRules = new BaseNamingIdentifyingFamily<>(this, RULE, Rule::new);
    private final BaseNamingIdentifyingFamily<Trigger> myTriggers = new BaseNamingIdentifyingFamily<>(this, TRIGGER, Trigger::new);
    private final BaseNamingIdentifyingFamily<Partition> myPartitions = new BaseNamingIdentifyingFamily<>(this, PARTITION, Partition::new);

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumPartition> getPartitions() {
      return myPartitions;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Maps each child kind to its family; null means this table holds no children of that kind.
      if (kind == COLUMN) return myColumns;
      if (kind == INDEX) return myIndices;
      if (kind == KEY) return myKeys;
      if (kind == FOREIGN_KEY) return myForeignKeys;
      if (kind == CHECK) return myChecks;
      if (kind == RULE) return myRules;
      if (kind == TRIGGER) return myTriggers;
      if (kind == PARTITION) return myPartitions;
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // Order matters: getObjectId reads through the delegate, so the old id must be unregistered
      // before the delegate changes. Swapping these steps would unregister the new id and leave a
      // stale entry under the old one.
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);
      // the database indexes elements by object id, so re-register under the new id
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
      // An unchanged name returns early, so neither modifying(true) nor rename handling runs.
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // Captured before the delegate is updated, because getName reads through the delegate;
      // handleRename then receives the previous name.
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

    @Override
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // eq compares nullable values, so changing null to null is not a modification.
      if (GPlumImplModel.eq(getDelegate().getComment(), comment)) return;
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
      // The early return happens only when both the new and current lists are empty. A non-empty
      // list equal to the current one still goes through modifying(true) and replaces the
      // delegate's value.
      if (options.isEmpty() && getDelegate().getOptions().isEmpty()) return;
      modifying(true);
      getDelegate().setOptions(options);
    }

    @Override
    public void setOptions(String... options) {
      // Arrays.asList wraps the varargs array as a fixed-size list view rather than copying it.
      setOptions(asList(options));
    }

    @Override
    public @NotNull List<Long> getAncestorIds() {
      return getDelegate().getAncestorIds();
    }

    @Override
    public void setAncestorIds(@Nullable List<Long> ancestorIds) {
      // Same rule as options: only empty-to-empty counts as no change.
      if (ancestorIds.isEmpty() && getDelegate().getAncestorIds().isEmpty()) return;
      modifying(true);
      getDelegate().setAncestorIds(ancestorIds);
    }

    @Override
    public void setAncestorIds(Long... ancestorIds) {
      setAncestorIds(asList(ancestorIds));
    }

    @Override
    public @NotNull Set<Long> getSuccessorIds() {
      return getDelegate().getSuccessorIds();
    }

    @Override
    public void setSuccessorIds(@Nullable Set<Long> successorIds) {
      // Same rule for the set: only empty-to-empty counts as no change.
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
      if (GPlumImplModel.eq(getDelegate().getOwner(), owner)) return;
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
    public @NotNull List<Integer> getDistributionKeys() {
      return getDelegate().getDistributionKeys();
    }

    @Override
    public void setDistributionKeys(@Nullable List<Integer> distributionKeys) {
      // Same rule: only empty-to-empty counts as no change.
      if (distributionKeys.isEmpty() && getDelegate().getDistributionKeys().isEmpty()) return;
      modifying(true);
      getDelegate().setDistributionKeys(distributionKeys);
    }

    @Override
    public void setDistributionKeys(Integer... distributionKeys) {
      setDistributionKeys(asList(distributionKeys));
    }

    @Override
    public boolean isDistributedRandomly() {
      return getDelegate().isDistributedRandomly();
    }

    @Override
    public void setDistributedRandomly(boolean distributedRandomly) {
      if (getDelegate().isDistributedRandomly() == distributedRandomly) return;
      modifying(true);
      getDelegate().setDistributedRandomly(distributedRandomly);
    }

    @Override
    public @Nullable GPlumPartitionTree getPartitionsTree() {
      return getDelegate().getPartitionsTree();
    }

    @Override
    public void setPartitionsTree(@Nullable GPlumPartitionTree partitionsTree) {
      // Compared with eq, so clearing an already absent tree is not a modification.
      if (GPlumImplModel.eq(getDelegate().getPartitionsTree(), partitionsTree)) return;
      modifying(true);
      getDelegate().setPartitionsTree(partitionsTree);
    }

    @Override
    public @Nullable GPlumTablespace getTablespace() {
      // Resolves the stored tablespace id against the root's tablespaces; null when no tablespace
      // has that id.
      GPlumTablespace res = GPlumGeneratedModelUtil.findInRoot(this, getTablespaceId(), LightRoot.LightTablespace.META,
                                                               GPlumTablespace.class);
      if (res != null) return res;
      return null;
    }
  }

  /**
   * External table; generic code sees it as a foreign table and it holds only checks, columns,
   * rules and triggers.
   */
  static final class ExternalTable extends BaseRegularElement<GPlumExternalTable> implements GPlumExternalTable {
    private final BaseNamingIdentifyingFamily<Check> myChecks = new BaseNamingIdentifyingFamily<>(this, CHECK, Check::new);
    private final BasePositioningNamingFamily<ExternalTableColumn> myColumns = new BasePositioningNamingFamily<>(this, COLUMN, ExternalTableColumn::new);
    private final BaseNamingIdentifyingFamily<Rule> myRules = new BaseNamingIdentifyingFamily<>(this, RULE, Rule::new);
    private final BaseNamingIdentifyingFamily<Trigger> myTriggers = new BaseNamingIdentifyingFamily<>(this, TRIGGER, Trigger::new);

    @Override
    public @NotNull ObjectKind getKind() {
      // Callers that switch on kind handle external tables as foreign tables.
      return ObjectKind.FOREIGN_TABLE;
    }

    /**
     * Registration happens at construction, so every instance is findable by object id as soon as
     * it is created.
     */
    private ExternalTable(@NotNull BaseFamily<ExternalTable> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      // make the table findable by its object id within the database
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull Schema getParent() {
      // The owner of the parent family is cast to Schema, so an external table must be created
      // inside a schema's family.
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<ExternalTable> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ExternalTable>)super.getParentFamily();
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
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      // Children come out family by family in getFamilies order: checks, columns, rules, then
      // triggers.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      // Kept in the same order as getFamilies, so the kind at each position matches the family at
      // that position.
      return asList(CHECK, COLUMN, RULE, TRIGGER);
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return asList(myChecks, myColumns, myRules, myTriggers);
    }

    public boolean hasChildren() {
      // Checks the same four families that getFamilies returns.
      return !myChecks.isEmpty() || !myColumns.isEmpty() || !myRules.isEmpty() || !myTriggers.isEmpty();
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
      // The no-argument form always uses identity(true).
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }
  }

}
