package com.intellij.database.dialects.postgres.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * A language is a leaf element: it has no families, no children, and familyOf returns null for
   * every kind.
   */
  static final class Language extends BaseRegularElement<PgLanguage> implements PgLanguage {
    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.LANGUAGE;
    }

    /**
     * A new language registers itself with its database under its object id as soon as the
     * delegate is in place, so it can be looked up by id. setObjectId keeps that registration
     * current afterwards.
     */
    private Language(@NotNull BaseFamily<Language> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public Database getParent() {
      // The owner of the parent family is cast to Database, so a language is expected to be
      // created only inside a database's family.
      return (Database)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Language> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Language>)super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Properties are read back through the meta object's deserializer, while exportProperties
      // writes them straight from the delegate.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      return JBIterable.empty();
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    public boolean hasChildren() {
      return false;
    }

    @Nullable
    @Override
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Nullable
    @Override
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      // The no-argument form includes surrogate information; identity(false) leaves it out.
      return identity(true);
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @NotNull
    @Override
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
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
    public BasicSchema getSchema() {
      PgDatabase database = getDatabase();
      // Yields null when the language has no database.
      return database != null ? database.getSchema() : null;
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

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns early, skipping both the modification mark and the
      // re-registration, so setting the same id twice does nothing.
      if (getDelegate().getObjectId() == objectId) return;
      // modifying(true) runs only when the value actually differs, and always before the delegate
      // is touched; every setter in this class follows that order.
      modifying(true);
      Database database = (Database)getDatabase();
      // The element is unregistered under its current id before the delegate changes, then
      // registered under the new one. Reversing these steps would leave the database indexing the
      // element under a stale id.
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // Names are compared with equals, so the delegate's current name is expected to be non-null.
      // An equal name returns without marking the model modified.
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      // The old name has to be read before the delegate is updated, because handleRename is given
      // the previous value.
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
      // eq is used rather than equals because either side may be null; two nulls count as
      // unchanged, so no modification is recorded.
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

    @Override
    public boolean isTrusted() {
      return getDelegate().isTrusted();
    }

    @Override
    public void setTrusted(boolean trusted) {
      if (getDelegate().isTrusted() == trusted) return;
      modifying(true);
      getDelegate().setTrusted(trusted);
    }

    @Nullable
    @Override
    public String getHandlerName() {
      return getDelegate().getHandlerName();
    }

    @Override
    public void setHandlerName(@Nullable String handlerName) {
      if (eq(getDelegate().getHandlerName(), handlerName)) return;
      modifying(true);
      getDelegate().setHandlerName(handlerName);
    }

    @Nullable
    @Override
    public String getHandlerSchema() {
      return getDelegate().getHandlerSchema();
    }

    @Override
    public void setHandlerSchema(@Nullable String handlerSchema) {
      if (eq(getDelegate().getHandlerSchema(), handlerSchema)) return;
      modifying(true);
      getDelegate().setHandlerSchema(handlerSchema);
    }

    @Nullable
    @Override
    public String getInlineHandlerName() {
      return getDelegate().getInlineHandlerName();
    }

    @Override
    public void setInlineHandlerName(@Nullable String inlineHandlerName) {
      if (eq(getDelegate().getInlineHandlerName(), inlineHandlerName)) return;
      modifying(true);
      getDelegate().setInlineHandlerName(inlineHandlerName);
    }

    @Nullable
    @Override
    public String getInlineHandlerSchema() {
      return getDelegate().getInlineHandlerSchema();
    }

    @Override
    public void setInlineHandlerSchema(@Nullable String inlineHandlerSchema) {
      if (eq(getDelegate().getInlineHandlerSchema(), inlineHandlerSchema)) return;
      modifying(true);
      getDelegate().setInlineHandlerSchema(inlineHandlerSchema);
    }

    @Nullable
    @Override
    public String getValidatorName() {
      return getDelegate().getValidatorName();
    }

    @Override
    public void setValidatorName(@Nullable String validatorName) {
      if (eq(getDelegate().getValidatorName(), validatorName)) return;
      modifying(true);
      getDelegate().setValidatorName(validatorName);
    }

    @Nullable
    @Override
    public String getValidatorSchema() {
      return getDelegate().getValidatorSchema();
    }

    @Override
    public void setValidatorSchema(@Nullable String validatorSchema) {
      if (eq(getDelegate().getValidatorSchema(), validatorSchema)) return;
      modifying(true);
      getDelegate().setValidatorSchema(validatorSchema);
    }
  }

  static final class Schema extends BaseRegularElement<PgSchema> implements PgSchema {
    private boolean mySubstituted = false;
    /**
     * Each family is keyed by its kind, is owned by this schema, and builds its elements through
     * the given constructor reference.
     */
    private final BaseNamingIdentifyingFamily<Sequence> mySequences =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.SEQUENCE, Sequence::new);
    private final BaseNamingIdentifyingFamily<DefType> myDefTypes =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.OBJECT_TYPE, DefType::new);
    private final BaseNamingIdentifyingFamily<LocalTable> myTables =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.TABLE, LocalTable::new);
    private final BaseNamingIdentifyingFamily<ForeignTable> myForeignTables =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.FOREIGN_TABLE, ForeignTable::new);
    private final BaseNamingIdentifyingFamily<View> myViews =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.VIEW, View::new);
    private final BaseNamingIdentifyingFamily<MatView> myMatViews =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.MAT_VIEW, MatView::new);
    private final BaseNamingIdentifyingFamily<Routine> myRoutines =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.ROUTINE, Routine::new);
    private final BaseNamingIdentifyingFamily<Aggregate> myAggregates =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.AGGREGATE, Aggregate::new);
    private final BaseNamingIdentifyingFamily<Operator> myOperators =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.OPERATOR, Operator::new);
    private final BaseNamingIdentifyingFamily<Collation> myCollations =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.COLLATION, Collation::new);
    private final BaseNamingIdentifyingFamily<OperatorFamily> myOperatorFamilies =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.OPERATOR_FAMILY, OperatorFamily::new);
    private final BaseNamingIdentifyingFamily<OperatorClass> myOperatorClasses =
      new BaseNamingIdentifyingFamily<>(this, ObjectKind.OPERATOR_CLASS, OperatorClass::new);

    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.SCHEMA;
    }

    /**
     * Like a language, a schema registers under its object id with its database on creation; the
     * cast assumes getDatabase returns this model's Database.
     */
    private Schema(@NotNull BaseFamily<Schema> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public Database getParent() {
      return (Database)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<Schema> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Schema>)super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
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

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren(this, kind);
    }

    @NotNull
    @Override
    public JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      // Children are the concatenation of all families, so an empty schema yields an empty
      // iterable rather than null.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      // The order here matches the families returned by getFamilies position for position; adding
      // a kind means adding its family at the same index.
      return Arrays.asList(ObjectKind.SEQUENCE, ObjectKind.OBJECT_TYPE, ObjectKind.TABLE, ObjectKind.FOREIGN_TABLE, ObjectKind.VIEW, ObjectKind.MAT_VIEW, ObjectKind.ROUTINE, ObjectKind.AGGREGATE, ObjectKind.OPERATOR, ObjectKind.COLLATION, ObjectKind.OPERATOR_FAMILY, ObjectKind.OPERATOR_CLASS);
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      // This list must stay in the same order as getFamilyKinds, one family per kind. getChildren
      // flattens it in this order, so sequences come first and operator classes last.
      return Arrays.asList(mySequences, myDefTypes, myTables, myForeignTables, myViews, myMatViews, myRoutines, myAggregates, myOperators, myCollations, myOperatorFamilies, myOperatorClasses);
    }

    @Override
    public boolean hasChildren() {
      // This must check every family returned by getFamilies. A family left out here would make a
      // schema that holds only that kind report no children.
      return !mySequences.isEmpty() || !myDefTypes.isEmpty() || !myTables.isEmpty() || !myForeignTables.isEmpty() || !myViews.isEmpty() || !myMatViews.isEmpty() || !myRoutines.isEmpty() || !myAggregates.isEmpty() || !myOperators.isEmpty() || !myCollations.isEmpty() || !myOperatorFamilies.isEmpty() || !myOperatorClasses.isEmpty();
    }

    @Nullable
    @Override
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Nullable
    @Override
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @NotNull
    @Override
    public String identity() {
      return identity(true);
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
    }
  }
}
