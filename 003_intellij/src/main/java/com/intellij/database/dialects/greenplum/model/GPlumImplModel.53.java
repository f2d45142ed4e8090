package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.Grants;
import com.intellij.util.containers.JBIterable;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * Schema element: owns the families of its child objects and delegates its properties,
   * marking the model as modified whenever a value actually changes.
   */
  static final class Schema extends BaseRegularElement<GPlumSchema>
    implements GPlumSchema {
    /**
     * Held on this element, not the delegate, and starts false.
     */
    private boolean mySubstituted = false;
    /**
     * Each family is owned by this schema and tagged with the kind that familyOf uses to look it
     * up, so a new family needs entries in familyOf and hasChildren too.
     */
    private final BaseNamingIdentifyingFamily<Sequence> mySequences = new BaseNamingIdentifyingFamily<>(this, ObjectKind.SEQUENCE, Sequence::new);
    private final BaseNamingIdentifyingFamily<DefType> myDefTypes = new BaseNamingIdentifyingFamily<>(this, ObjectKind.OBJECT_TYPE, DefType::new);
    private final BaseNamingIdentifyingFamily<LocalTable> myTables = new BaseNamingIdentifyingFamily<>(this, ObjectKind.TABLE, LocalTable::new);
    private final BaseNamingIdentifyingFamily<ExternalTable> myExternalTables = new BaseNamingIdentifyingFamily<>(this, ObjectKind.FOREIGN_TABLE, ExternalTable::new);
    private final BaseNamingIdentifyingFamily<ForeignTable> myForeignTables = new BaseNamingIdentifyingFamily<>(this, ObjectKind.VIRTUAL_TABLE, ForeignTable::new);
    private final BaseNamingIdentifyingFamily<View> myViews = new BaseNamingIdentifyingFamily<>(this, ObjectKind.VIEW, View::new);
    private final BaseNamingIdentifyingFamily<MatView> myMatViews = new BaseNamingIdentifyingFamily<>(this, ObjectKind.MAT_VIEW, MatView::new);
    private final BaseNamingIdentifyingFamily<Routine> myRoutines = new BaseNamingIdentifyingFamily<>(this, ObjectKind.ROUTINE, Routine::new);
    private final BaseNamingIdentifyingFamily<Aggregate> myAggregates = new BaseNamingIdentifyingFamily<>(this, ObjectKind.AGGREGATE, Aggregate::new);
    private final BaseNamingIdentifyingFamily<Operator> myOperators = new BaseNamingIdentifyingFamily<>(this, ObjectKind.OPERATOR, Operator::new);
    private final BaseNamingIdentifyingFamily<Collation> myCollations = new BaseNamingIdentifyingFamily<>(this, ObjectKind.COLLATION, Collation::new);
    private final BaseNamingIdentifyingFamily<OperatorFamily> myOperatorFamilies =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.OPERATOR_FAMILY, OperatorFamily::new);
    private final BaseNamingIdentifyingFamily<OperatorClass>
      myOperatorClasses = new BaseNamingIdentifyingFamily<>(this, ObjectKind.OPERATOR_CLASS, OperatorClass::new);

    @Override
    public boolean hasChildren() {
      // Must name every child family declared above. A family added there but left out here makes
      // a schema holding only that kind report no children.
      return !mySequences.isEmpty()
             || !myDefTypes.isEmpty()
             || !myTables.isEmpty()
             || !myExternalTables.isEmpty()
             || !myForeignTables.isEmpty()
             || !myViews.isEmpty()
             || !myMatViews.isEmpty()
             || !myRoutines.isEmpty()
             || !myAggregates.isEmpty()
             || !myOperators.isEmpty()
             || !myCollations.isEmpty()
             || !myOperatorFamilies.isEmpty()
             || !myOperatorClasses.isEmpty();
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
      // The no-argument form always includes the surrogate part of the identity.
      String result = identity(true);
      return result;
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      JBIterable predecessors = GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
      return predecessors;
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      String order = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
      return order;
    }

    public @NotNull String identity(boolean includingSurrogate) {
      String identity = GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
      return identity;
    }

    public @NotNull String getDisplayName() {
      String displayName = GPlumGeneratedModelUtil.getDisplayName(this);
      return displayName;
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public @Nullable GPlumSchema getSchema() {
      // A schema is its own schema.
      return this;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumSequence> getSequences() {
      return mySequences;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumDefType> getDefTypes() {
      return myDefTypes;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumLocalTable> getTables() {
      return myTables;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumExternalTable> getExternalTables() {
      return myExternalTables;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumForeignTable> getForeignTables() {
      return myForeignTables;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumView> getViews() {
      return myViews;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumMatView> getMatViews() {
      return myMatViews;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumRoutine> getRoutines() {
      return myRoutines;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumAggregate> getAggregates() {
      return myAggregates;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumOperator> getOperators() {
      return myOperators;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumCollation> getCollations() {
      return myCollations;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumOperatorFamily> getOperatorFamilies() {
      return myOperatorFamilies;
    }

    @Override
    public @NotNull ModNamingIdentifyingFamily<? extends GPlumOperatorClass> getOperatorClasses() {
      return myOperatorClasses;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Each kind must return the family built with that same kind in the fields above.
      // FOREIGN_TABLE maps to external tables and VIRTUAL_TABLE to foreign tables, matching the
      // constructors. Any other kind yields null.
      if (kind == ObjectKind.SEQUENCE) return mySequences;
      if (kind == ObjectKind.OBJECT_TYPE) return myDefTypes;
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.FOREIGN_TABLE) return myExternalTables;
      if (kind == ObjectKind.VIRTUAL_TABLE) return myForeignTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.MAT_VIEW) return myMatViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.AGGREGATE) return myAggregates;
      if (kind == ObjectKind.OPERATOR) return myOperators;
      if (kind == ObjectKind.COLLATION) return myCollations;
      if (kind == ObjectKind.OPERATOR_FAMILY) return myOperatorFamilies;
      if (kind == ObjectKind.OPERATOR_CLASS) return myOperatorClasses;
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // Equal ids return before modifying(true), so reassigning the same id neither marks the
      // model changed nor re-registers the element.
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);
      Database database = (Database)getDatabase();
      // The order matters: getObjectId() still yields the old id here, so unregistering must run
      // before the delegate is updated, and registering after it, or the database index keeps a
      // stale id or maps the new one to nothing.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      String name = getDelegate().getName();
      return name;
    }

    @Override
    public void setName(@NotNull String name) {
      // The name is non-null, so plain equals is enough here. An unchanged name also skips
      // handleRename.
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // The old name has to be read before the delegate changes, because handleRename receives it
      // after the new name is already stored.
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
      // Every delegate-backed setter returns early when the value is unchanged, so modifying(true)
      // runs only for a real change.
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
      // Comment, owner and timestamp may be null, so they are compared with eq rather than equals.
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
    public @NotNull Grants<PgObjectGrant> getGrants() {
      Grants<PgObjectGrant> grants = getDelegate().getGrants();
      return grants;
    }

    @Override
    public void setGrants(@NotNull Grants<PgObjectGrant> grants) {
      // Grants are compared by equals, so an equal but distinct Grants instance leaves the
      // delegate and the modified state untouched.
      if (getDelegate().getGrants().equals(grants)) return;
      modifying(true);
      getDelegate().setGrants(grants);
    }

    public boolean isSubstituted() {
      return mySubstituted;
    }

    public void setSubstituted(boolean substituted) {
      if (mySubstituted == substituted) return;
      // Unlike the delegate-backed setters, this passes false to modifying, and the flag lives in
      // a field of this element rather than in the delegate.
      modifying(false);
      mySubstituted = substituted;
      // Runs only after the field is updated, so the helper sees the new value.
      GPlumGeneratedModelUtil.setSubstituted(this);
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
    public int getIntrospectionVersion() {
      return getDelegate().getIntrospectionVersion();
    }

    @Override
    public void setIntrospectionVersion(int introspectionVersion) {
      if (getDelegate().getIntrospectionVersion() == introspectionVersion) return;
      modifying(true);
      getDelegate().setIntrospectionVersion(introspectionVersion);
    }

    @Override
    public @Nullable Date getIntrospectionTimestamp() {
      return getDelegate().getIntrospectionTimestamp();
    }

    @Override
    public void setIntrospectionTimestamp(@Nullable Date introspectionTimestamp) {
      if (eq(getDelegate().getIntrospectionTimestamp(), introspectionTimestamp)) return;
      modifying(true);
      getDelegate().setIntrospectionTimestamp(introspectionTimestamp);
    }

    @Override
    public long getIntrospectionStateNumber() {
      return getDelegate().getIntrospectionStateNumber();
    }

    @Override
    public void setIntrospectionStateNumber(long introspectionStateNumber) {
      if (getDelegate().getIntrospectionStateNumber() == introspectionStateNumber) return;
      modifying(true);
      getDelegate().setIntrospectionStateNumber(introspectionStateNumber);
    }

    @Override
    public boolean isCurrent() {
      return getDelegate().isCurrent();
    }

    @Override
    public void setCurrent(boolean current) {
      if (getDelegate().isCurrent() == current) return;
      modifying(true);
      getDelegate().setCurrent(current);
    }
  }
}
