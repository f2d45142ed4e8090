package com.intellij.database.dialects.postgres.model;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrant;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.Grants;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("RedundantCast")
final class PgImplModel extends BaseModel implements PgModel {
  // Schema wrapper: exposes the schema's object families, its naming and grant properties,
  // and its state flags, and delegates their storage to the wrapped PgSchema.
  static final class Schema extends BaseRegularElement<PgSchema> implements PgSchema {
    private boolean mySubstituted = false;
    /**
     * Every family is owned by this schema and creates its elements through the given constructor.
     * The kind passed here must match the branch in familyOf.
     */
    private final BaseNamingIdentifyingFamily<Sequence> mySequences = new BaseNamingIdentifyingFamily<>(this, ObjectKind.SEQUENCE, Sequence::new);
    private final BaseNamingIdentifyingFamily<DefType> myDefTypes = new BaseNamingIdentifyingFamily<>(this, ObjectKind.OBJECT_TYPE, DefType::new);
    private final BaseNamingIdentifyingFamily<LocalTable> myTables = new BaseNamingIdentifyingFamily<>(this, ObjectKind.TABLE, LocalTable::new);
    private final BaseNamingIdentifyingFamily<ForeignTable> myForeignTables =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.FOREIGN_TABLE, ForeignTable::new);
    private final BaseNamingIdentifyingFamily<View> myViews = new BaseNamingIdentifyingFamily<>(this, ObjectKind.VIEW, View::new);
    private final BaseNamingIdentifyingFamily<MatView> myMatViews = new BaseNamingIdentifyingFamily<>(this, ObjectKind.MAT_VIEW, MatView::new);
    private final BaseNamingIdentifyingFamily<Routine> myRoutines = new BaseNamingIdentifyingFamily<>(this, ObjectKind.ROUTINE, Routine::new);
    private final BaseNamingIdentifyingFamily<Aggregate> myAggregates = new BaseNamingIdentifyingFamily<>(this, ObjectKind.AGGREGATE, Aggregate::new);
    private final BaseNamingIdentifyingFamily<Operator> myOperators = new BaseNamingIdentifyingFamily<>(this, ObjectKind.OPERATOR, Operator::new);
    private final BaseNamingIdentifyingFamily<Collation> myCollations = new BaseNamingIdentifyingFamily<>(this, ObjectKind.COLLATION, Collation::new);
    private final BaseNamingIdentifyingFamily<OperatorFamily> myOperatorFamilies =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.OPERATOR_FAMILY, OperatorFamily::new);
    private final BaseNamingIdentifyingFamily<OperatorClass> myOperatorClasses =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.OPERATOR_CLASS, OperatorClass::new);

    @NotNull
    @Override
    public boolean isElementSurrogate() {
      // Surrogate status, display order, identity, display name and auto-created status are
      // computed by PgGeneratedModelUtil from this element. They are not stored here.
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      // includingSurrogate is passed through unchanged. It decides whether surrogate parts take
      // part in the identity string.
      return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Nullable
    @Override
    public PgSchema getSchema() {
      // A schema is its own schema, so walking up from any element stops here.
      return this;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgSequence> getSequences() {
      return mySequences;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgDefType> getDefTypes() {
      return myDefTypes;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgLocalTable> getTables() {
      return myTables;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgForeignTable> getForeignTables() {
      return myForeignTables;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgView> getViews() {
      return myViews;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgMatView> getMatViews() {
      return myMatViews;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgRoutine> getRoutines() {
      return myRoutines;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgAggregate> getAggregates() {
      return myAggregates;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgOperator> getOperators() {
      return myOperators;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgCollation> getCollations() {
      return myCollations;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgOperatorFamily> getOperatorFamilies() {
      return myOperatorFamilies;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgOperatorClass> getOperatorClasses() {
      return myOperatorClasses;
    }

    @Nullable
    @Override
    public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // Each kind maps to the family that was built with that same kind, so a lookup by kind and
      // the typed getters return the same instance.
      if (kind == ObjectKind.SEQUENCE) return mySequences;
      if (kind == ObjectKind.OBJECT_TYPE) return myDefTypes;
      if (kind == ObjectKind.TABLE) return myTables;
      if (kind == ObjectKind.FOREIGN_TABLE) return myForeignTables;
      if (kind == ObjectKind.VIEW) return myViews;
      if (kind == ObjectKind.MAT_VIEW) return myMatViews;
      if (kind == ObjectKind.ROUTINE) return myRoutines;
      if (kind == ObjectKind.AGGREGATE) return myAggregates;
      if (kind == ObjectKind.OPERATOR) return myOperators;
      if (kind == ObjectKind.COLLATION) return myCollations;
      if (kind == ObjectKind.OPERATOR_FAMILY) return myOperatorFamilies;
      if (kind == ObjectKind.OPERATOR_CLASS) return myOperatorClasses;
      // Kinds that have no family in a schema give null, and callers must handle that.
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    /**
     * Setters follow one pattern. An unchanged value returns before modifying, so only real
     * changes are recorded, and the value is then written through to the delegate.
     */
    @Override
    public void setObjectId(long objectId) {
      // Unregister under the current id before the delegate changes and register again after it,
      // so the database index never keeps the old id or misses the new one. Swapping these steps
      // would leave a stale entry.
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);
      Database database = ((Database)getDatabase());
      // getObjectId() still reads the old id here, because the delegate has not been updated yet.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      // getObjectId() now reads the new id from the delegate.
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // A rename to the same name returns early, so neither modifying nor handleRename runs.
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // Capture the old name before the delegate changes, since handleRename needs both the old
      // name and the new one already on the element.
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

    @Nullable
    @Override
    public String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Comments may be null, so they are compared with eq rather than equals. The same applies to
      // the owner and the introspection timestamp.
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

    @NotNull
    @Override
    public Grants<PgObjectGrant> getGrants() {
      return getDelegate().getGrants();
    }

    @Override
    public void setGrants(@NotNull Grants<PgObjectGrant> grants) {
      // Grants are non-null on both sides, so equals is enough here. An equal grant set causes no
      // modification.
      if (getDelegate().getGrants().equals(grants)) return;
      modifying(true);
      getDelegate().setGrants(grants);
    }

    public boolean isSubstituted() {
      return mySubstituted;
    }

    /**
     * The substituted flag is held on this wrapper, not on the delegate. This is the only setter
     * that passes false to modifying.
     */
    public void setSubstituted(boolean substituted) {
      if (mySubstituted == substituted) return;
      modifying(false);
      // Store the flag before calling setSubstituted, which receives only this element and so must
      // see the new value.
      mySubstituted = substituted;
      PgGeneratedModelUtil.setSubstituted(this);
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
    public String getOwner() {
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

    @Nullable
    @Override
    public Date getIntrospectionTimestamp() {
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
