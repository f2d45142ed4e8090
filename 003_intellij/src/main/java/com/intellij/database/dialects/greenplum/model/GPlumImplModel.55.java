package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgDataTypeSubKind;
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
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * Binds the Greenplum dialect to this model class, so that new models are created through this
   * factory.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, f -> new GPlumImplModel(f));

  /**
   * A type defined in a schema. Its children are positional attributes and checks identified by
   * name. It is indexed in the database by its object id.
   */
  static final class DefType extends BaseRegularElement<GPlumDefType> implements GPlumDefType {
    private final BasePositioningNamingFamily<DefTypeAttribute> myAttributes = new BasePositioningNamingFamily<>(this, ObjectKind.OBJECT_ATTRIBUTE, DefTypeAttribute::new);
    private final BaseNamingIdentifyingFamily<DefTypeCheck> myChecks = new BaseNamingIdentifyingFamily<>(this, ObjectKind.CHECK, DefTypeCheck::new);

    @NotNull
    @Override
    public ObjectKind getKind() {
      return ObjectKind.OBJECT_TYPE;
    }

    /**
     * Registers this type under its object id as soon as it is built. The database is reached
     * through the parent schema, so the parent family must already have its owner set.
     */
    private DefType(@NotNull BaseFamily<DefType> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<DefType> getParentFamily() {
      return (BaseNamingIdentifyingFamily<DefType>)super.getParentFamily();
    }

    @Override
    @NotNull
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

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getChildren() {
      // Children are flattened family by family, so all attributes come before all checks.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    /**
     * The order here must match getFamilies. Kinds and families are listed in parallel: attributes
     * first, then checks.
     */
    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      return Arrays.asList(ObjectKind.OBJECT_ATTRIBUTE, ObjectKind.CHECK);
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Arrays.asList(myAttributes, myChecks);
    }

    public boolean hasChildren() {
      return !myAttributes.isEmpty() || !myChecks.isEmpty();
    }

    @Override
    @Nullable
    public String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    @Nullable
    public String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    /**
     * The default identity includes surrogate elements. Call identity(false) to leave them out.
     */
    @Override
    @NotNull
    public String identity() {
      return identity(true);
    }

    @Override
    @NotNull
    public Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    @NotNull
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    @NotNull
    public String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    @NotNull
    public String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    /**
     * The database is resolved through the parent schema rather than stored on the element.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @NotNull
    @Override
    public ModPositioningNamingFamily<? extends GPlumDefTypeAttribute> getAttributes() {
      return myAttributes;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends GPlumDefTypeCheck> getChecks_2() {
      return myChecks;
    }

    /**
     * Only the two child kinds have families here. Any other kind yields null.
     */
    @Nullable
    @Override
    public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == ObjectKind.OBJECT_ATTRIBUTE) return myAttributes;
      if (kind == ObjectKind.CHECK) return myChecks;

      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    /**
     * The database keeps an index by object id. The old key is removed before the delegate
     * changes, because unregistering reads the current id. The element is then registered again
     * under the new id. Reversing these steps would leave a stale entry under the old id.
     */
    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns early, so the element is not marked modified and the registry is
      // not touched.
      if (getDelegate().getObjectId() == objectId) {
        return;
      }

      modifying(true);
      Database database = (Database)getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public String getName() {
      return getDelegate().getName();
    }

    /**
     * The name is read before the delegate is updated, so handleRename receives the previous value
     * along with the element.
     */
    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) {
        return;
      }


      modifying(true);
      String oldName = getName();
      getDelegate().setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    /**
     * Each setter follows the same pattern. It returns when the value is unchanged. Otherwise it
     * calls modifying(true) before writing to the delegate.
     */
    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (getDelegate().isNameSurrogate() == nameSurrogate) {
        return;
      }

      modifying(true);
      getDelegate().setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (getDelegate().isNameScripted() == nameScripted) {
        return;
      }

      modifying(true);
      getDelegate().setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (getDelegate().isNameQuoted() == nameQuoted) {
        return;
      }

      modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    @Nullable
    public String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // eq is used for nullable values. Non-null values such as the name and sub kind are compared
      // with equals.
      if (eq(getDelegate().getComment(), comment)) {
        return;
      }

      modifying(true);
      getDelegate().setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (getDelegate().isOutdated() == outdated) {
        return;
      }

      modifying(true);
      getDelegate().setOutdated(outdated);
    }

    @Override
    @Nullable
    public String getOwner() {
      return getDelegate().getOwner();
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(getDelegate().getOwner(), owner)) {
        return;
      }

      modifying(true);
      getDelegate().setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return getDelegate().isFaceless();
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (getDelegate().isFaceless() == faceless) {
        return;
      }

      modifying(true);
      getDelegate().setFaceless(faceless);
    }

    @Override
    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (getDelegate().getStateNumber() == stateNumber) {
        return;
      }

      modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }

    @NotNull
    @Override
    public PgDataTypeSubKind getSubKind() {
      return getDelegate().getSubKind();
    }

    @Override
    public void setSubKind(@NotNull PgDataTypeSubKind subKind) {
      if (getDelegate().getSubKind().equals(subKind)) {
        return;
      }

      modifying(true);
      getDelegate().setSubKind(subKind);
    }

    @Override
    @Nullable
    public String getDefinition() {
      return getDelegate().getDefinition();
    }

    @Override
    public void setDefinition(@Nullable String definition) {
      if (eq(getDelegate().getDefinition(), definition)) {
        return;
      }

      modifying(true);
      getDelegate().setDefinition(definition);
    }

    @NotNull
    @Override
    public List<String> getLabels() {
      return getDelegate().getLabels();
    }

    @Override
    public void setLabels(@Nullable List<String> labels) {
      // Only the case where both lists are empty is skipped. Any other call counts as a
      // modification, even if the two lists hold the same labels.
      if (labels.isEmpty() && getDelegate().getLabels().isEmpty()) {
        return;
      }

      modifying(true);
      getDelegate().setLabels(labels);
    }

    @Override
    public void setLabels(String... labels) {
      setLabels(Arrays.asList(labels));
    }

    @Override
    @Nullable
    public String getDefaultExpression() {
      return getDelegate().getDefaultExpression();
    }

    @Override
    public void setDefaultExpression(@Nullable String defaultExpression) {
      if (eq(getDelegate().getDefaultExpression(), defaultExpression)) {
        return;
      }

      modifying(true);
      getDelegate().setDefaultExpression(defaultExpression);
    }

    @Override
    public boolean isNotNull() {
      return getDelegate().isNotNull();
    }

    @Override
    public void setNotNull(boolean notNull) {
      if (getDelegate().isNotNull() == notNull) {
        return;
      }

      modifying(true);
      getDelegate().setNotNull(notNull);
    }

    @Override
    public long getBaseTypeId() {
      return getDelegate().getBaseTypeId();
    }

    @Override
    public void setBaseTypeId(long baseTypeId) {
      if (getDelegate().getBaseTypeId() == baseTypeId) {
        return;
      }

      modifying(true);
      getDelegate().setBaseTypeId(baseTypeId);
    }

    @Nullable
    @Override
    public GPlumDefType getBaseType() {
      // Looks up the base type by id among the database's type elements. The result is null when
      // no element with that id is registered.
      GPlumDefType res = GPlumGeneratedModelUtil.findInDatabase(this, getBaseTypeId(), LightRoot.LightDatabase.LightSchema.LightDefType.META, GPlumDefType.class);
      if (res != null) return res;
      return null;
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }
  }
}
