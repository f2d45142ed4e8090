package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmOp;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmProc;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Greenplum model whose operator families and operator classes wrap delegate data objects. Each
 * element registers itself with its database by object id.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * Metamodel entry point. The factory casts the storage it receives to ModelTextStorage, so only
   * that kind of storage can build this model.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class,
                                                                              storage -> new GPlumImplModel((ModelTextStorage)storage));

  /**
   * Operator family inside a schema. It is a leaf: it has no child families or children, and it
   * keeps its access-method operators and procedures as plain property lists.
   */
  static final class OperatorFamily extends BaseRegularElement<GPlumOperatorFamily> implements GPlumOperatorFamily {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.OPERATOR_FAMILY;
    }

    /**
     * Registration runs after super() because getDatabase() reaches the database through the
     * parent family's owner schema, which super() sets up.
     */
    private OperatorFamily(@NotNull BaseFamily<OperatorFamily> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<OperatorFamily> getParentFamily() {
      return (BaseNamingIdentifyingFamily<OperatorFamily>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumOperatorFamily)getDelegate()).exportProperties(consumer);
    }

    /**
     * Properties are applied through the metaobject's deserializer, not set one by one here.
     */
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind objectKind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, objectKind);
    }

    /**
     * A leaf element: this, getChildren(), getFamilyKinds(), getFamilies() and familyOf() all
     * report nothing.
     */
    public boolean hasChildren() {
      return false;
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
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

    @Override
    public BasicDatabase getDatabase() {
      // The database comes from the owner schema of the parent family.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind objectKind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return ((GPlumOperatorFamily)getDelegate()).getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns early, so no modification is recorded and the registry is not
      // touched.
      if (((GPlumOperatorFamily)getDelegate()).getObjectId() == objectId) return;
      // The old id is unregistered before the delegate changes, so that the old id can still be
      // found. The new id is registered only after the change. Reversing either step would leave
      // the registry pointing at the wrong id.
      modifying(true);
      Database db = ((Database)getDatabase());
      db.unregisterIdentifiedElement(getObjectId());
      ((GPlumOperatorFamily)getDelegate()).setObjectId(objectId);
      db.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return ((GPlumOperatorFamily)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // Renaming to the same name is a no-op and records no modification.
      if (((GPlumOperatorFamily)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // The old name must be read before the delegate is updated, because handleRename needs both
      // the old and the new name.
      String oldName = getName();
      ((GPlumOperatorFamily)getDelegate()).setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumOperatorFamily)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((GPlumOperatorFamily)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((GPlumOperatorFamily)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumOperatorFamily)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((GPlumOperatorFamily)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((GPlumOperatorFamily)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumOperatorFamily)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((GPlumOperatorFamily)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((GPlumOperatorFamily)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public String getComment() {
      return ((GPlumOperatorFamily)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // eq() is used here because the comment may be null on either side.
      if (eq(((GPlumOperatorFamily)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((GPlumOperatorFamily)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((GPlumOperatorFamily)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((GPlumOperatorFamily)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((GPlumOperatorFamily)getDelegate()).setOutdated(outdated);
    }

    @Override
    public String getOwner() {
      return ((GPlumOperatorFamily)getDelegate()).getOwner();
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (eq(((GPlumOperatorFamily)getDelegate()).getOwner(), owner)) return;
      modifying(true);
      ((GPlumOperatorFamily)getDelegate()).setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return ((GPlumOperatorFamily)getDelegate()).isFaceless();
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (((GPlumOperatorFamily)getDelegate()).isFaceless() == faceless) return;
      modifying(true);
      ((GPlumOperatorFamily)getDelegate()).setFaceless(faceless);
    }

    @Override
    public long getStateNumber() {
      return ((GPlumOperatorFamily)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (((GPlumOperatorFamily)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);
      ((GPlumOperatorFamily)getDelegate()).setStateNumber(stateNumber);
    }

    @Override
    public @NotNull List<PgAmOp> getAmOps() {
      return ((GPlumOperatorFamily)getDelegate()).getAmOps();
    }

    @Override
    public void setAmOps(@Nullable List<PgAmOp> amOps) {
      // Only an empty list replacing an empty list is skipped. Any other call, even one with an
      // equal non-empty list, records a modification.
      if (amOps.isEmpty() && ((GPlumOperatorFamily)getDelegate()).getAmOps().isEmpty()) return;
      modifying(true);
      ((GPlumOperatorFamily)getDelegate()).setAmOps(amOps);
    }

    @Override
    public void setAmOps(PgAmOp... amOps) { setAmOps(Arrays.asList(amOps)); }

    @Override
    public @NotNull List<PgAmProc> getAmProcs() {
      return ((GPlumOperatorFamily)getDelegate()).getAmProcs();
    }

    @Override
    public void setAmProcs(@Nullable List<PgAmProc> amProcs) {
      // The same rule as for operators applies: only empty-on-empty is skipped.
      if (amProcs.isEmpty() && ((GPlumOperatorFamily)getDelegate()).getAmProcs().isEmpty()) return;
      modifying(true);
      ((GPlumOperatorFamily)getDelegate()).setAmProcs(amProcs);
    }

    /**
     * Calling with no arguments passes an empty list, which is a no-op when no procedures are
     * stored.
     */
    @Override
    public void setAmProcs(PgAmProc... amProcs) { setAmProcs(Arrays.asList(amProcs)); }

    @Override
    public long getAccessMethodId() {
      return ((GPlumOperatorFamily)getDelegate()).getAccessMethodId();
    }

    @Override
    public void setAccessMethodId(long accessMethodId) {
      if (((GPlumOperatorFamily)getDelegate()).getAccessMethodId() == accessMethodId) return;
      modifying(true);
      ((GPlumOperatorFamily)getDelegate()).setAccessMethodId(accessMethodId);
    }

    @Override
    public String getAccessMethodName() {
      return ((GPlumOperatorFamily)getDelegate()).getAccessMethodName();
    }

    @Override
    public void setAccessMethodName(@Nullable String accessMethodName) {
      if (eq(((GPlumOperatorFamily)getDelegate()).getAccessMethodName(), accessMethodName)) return;
      modifying(true);
      ((GPlumOperatorFamily)getDelegate()).setAccessMethodName(accessMethodName);
    }

    // looked up by object id first, then by name
    @Override
    public @Nullable GPlumAccessMethod getAccessMethod() {
      // When the id lookup finds an access method, the name is never consulted, so the id wins
      // over a different stored name.
      GPlumAccessMethod res = GPlumGeneratedModelUtil.findInDatabase(this, getAccessMethodId(), LightRoot.LightDatabase.LightAccessMethod.META, GPlumAccessMethod.class);
      if (res != null) return res;
      res = GPlumGeneratedModelUtil.findInDatabase(this, getAccessMethodName(), LightRoot.LightDatabase.LightAccessMethod.META, GPlumAccessMethod.class);
      if (res != null) return res;
      // The result is null when neither the id nor the name matches an access method in the
      // database.
      return null;
    }

    @Override
    public @NotNull String identity() {
      // The public identity is always the real identity (true).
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
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull String identity(boolean isRealIdentity) {
      return GPlumGeneratedModelUtil.identity(this, isRealIdentity);
    }

    public @NotNull String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public @Nullable String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }
  }

  /**
   * Operator class inside a schema. Like OperatorFamily, it is a leaf element registered in its
   * database by object id. Only its name is exposed, with no name setters.
   */
  static final class OperatorClass extends BaseRegularElement<GPlumOperatorClass> implements GPlumOperatorClass {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.OPERATOR_CLASS;
    }

    /**
     * Registration needs the parent family set by super(), because getDatabase() goes through the
     * owner schema.
     */
    private OperatorClass(@NotNull BaseFamily<OperatorClass> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema)getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<OperatorClass> getParentFamily() {
      return (BaseNamingIdentifyingFamily<OperatorClass>)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumOperatorClass)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind objectKind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, objectKind);
    }

    public boolean hasChildren() {
      // Reports no children, and the family accessors below are empty to match.
      return false;
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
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

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind objectKind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return ((GPlumOperatorClass)getDelegate()).getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // Setting the same id again returns before anything is recorded as modified.
      if (((GPlumOperatorClass)getDelegate()).getObjectId() == objectId) return;
      // The unregister, update, register order matters for the same reason as in OperatorFamily.
      // The stored id must change between the two registry calls.
      modifying(true);
      Database db = ((Database)getDatabase());
      db.unregisterIdentifiedElement(getObjectId());
      ((GPlumOperatorClass)getDelegate()).setObjectId(objectId);
      db.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return ((GPlumOperatorClass)getDelegate()).getName();
    }

    @Override
    public @NotNull String identity() {
      // The public identity always asks for the real identity.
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
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull String identity(boolean isRealIdentity) {
      return GPlumGeneratedModelUtil.identity(this, isRealIdentity);
    }

    public @NotNull String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public @Nullable String getRealName() {
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }
  }
}
