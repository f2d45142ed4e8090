package com.intellij.database.dialects.postgres.model;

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

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory expects the storage to be a ModelTextStorage and casts it without checking.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class,
                                                                          s -> new PgImplModel((ModelTextStorage)s));

  /**
   * Model element for a PostgreSQL operator family inside a schema. Properties live in the
   * delegate; this wrapper adds change tracking and registers the element in the database by id.
   * It is a leaf with no child families.
   */
  static final class OperatorFamily extends BaseModel.BaseRegularElement<PgOperatorFamily>
    implements PgOperatorFamily {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.OPERATOR_FAMILY;
    }

    private OperatorFamily(@NotNull BaseModel.BaseFamily<OperatorFamily> parentFamily,
                           @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database) getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema) getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<OperatorFamily> getParentFamily() {
      // The parent family is always a naming, identifying family, so the raw cast narrows what the
      // base class returns.
      return (BaseModel.BaseNamingIdentifyingFamily)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgOperatorFamily)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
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

    public boolean hasChildren() {
      return false;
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
      // The plain identity includes surrogate parts; call identity(false) to leave them out.
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity(this, includingSurrogate);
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
      // The database is reached through the parent schema, so it is only available while the
      // element is attached to a schema.
      BasicElement el = getParent();
      return el == null ? null : el.getDatabase();
    }

    @Override
    public @Nullable BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // With no child families, every kind gives null.
      return null;
    }

    @Override
    public long getObjectId() {
      return ((PgOperatorFamily)getDelegate()).getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns early, so the element is not marked modified and the registry is
      // not touched.
      if (((PgOperatorFamily)getDelegate()).getObjectId() == objectId) return;
      // Each setter follows the same order: skip if the value is unchanged, call modifying(true),
      // then write to the delegate.
      modifying(true);
      Database database = (Database)getDatabase();
      // Unregister under the old id before the delegate changes; afterwards getObjectId() would
      // return the new id and the stale entry would stay in the database's id map.
      database.unregisterIdentifiedElement(getObjectId());
      ((PgOperatorFamily)getDelegate()).setObjectId(objectId);
      // Re-register under the new id so lookups by id keep finding this element.
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return ((PgOperatorFamily)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // The current name is never null, so equals is called on it directly; an equal name returns
      // early without marking the element modified.
      if (((PgOperatorFamily)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // Read before the delegate is updated so handleRename receives the previous name.
      String oldName = getName();
      ((PgOperatorFamily)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgOperatorFamily)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((PgOperatorFamily)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((PgOperatorFamily)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgOperatorFamily)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((PgOperatorFamily)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((PgOperatorFamily)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((PgOperatorFamily)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((PgOperatorFamily)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((PgOperatorFamily)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((PgOperatorFamily)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Comment may be null, so the comparison goes through eq instead of calling equals on the
      // current value.
      if (PgImplModel.eq(((PgOperatorFamily)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((PgOperatorFamily)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((PgOperatorFamily)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((PgOperatorFamily)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((PgOperatorFamily)getDelegate()).setOutdated(outdated);
    }

    @Override
    public @Nullable String getOwner() {
      return ((PgOperatorFamily)getDelegate()).getOwner();
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (PgImplModel.eq(((PgOperatorFamily)getDelegate()).getOwner(), owner)) return;
      modifying(true);
      ((PgOperatorFamily)getDelegate()).setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return ((PgOperatorFamily)getDelegate()).isFaceless();
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (((PgOperatorFamily)getDelegate()).isFaceless() == faceless) return;
      modifying(true);
      ((PgOperatorFamily)getDelegate()).setFaceless(faceless);
    }

    @Override
    public long getStateNumber() {
      return ((PgOperatorFamily)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (((PgOperatorFamily)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);
      ((PgOperatorFamily)getDelegate()).setStateNumber(stateNumber);
    }

    @Override
    public @NotNull List<PgAmOp> getAmOps() {
      return ((PgOperatorFamily)getDelegate()).getAmOps();
    }

    @Override
    public void setAmOps(@Nullable List<PgAmOp> amOps) {
      // The early return covers only the case where both lists are empty; a non-empty list equal
      // to the current one still marks the element modified.
      if (amOps.isEmpty() && ((PgOperatorFamily)getDelegate()).getAmOps().isEmpty()) return;
      modifying(true);
      ((PgOperatorFamily)getDelegate()).setAmOps(amOps);
    }

    @Override
    public void setAmOps(PgAmOp... amOps) {
      // Arrays.asList gives a fixed-size view backed by the varargs array, not a copy.
      this.setAmOps(Arrays.asList(amOps));
    }

    @Override
    public @NotNull List<PgAmProc> getAmProcs() {
      return ((PgOperatorFamily)getDelegate()).getAmProcs();
    }

    @Override
    public void setAmProcs(@Nullable List<PgAmProc> amProcs) {
      // Only an empty list replacing an empty list is skipped; any other call counts as a change,
      // even with equal contents.
      if (amProcs.isEmpty() && ((PgOperatorFamily)getDelegate()).getAmProcs().isEmpty()) return;
      modifying(true);
      ((PgOperatorFamily)getDelegate()).setAmProcs(amProcs);
    }

    @Override
    public void setAmProcs(PgAmProc... amProcs) {
      this.setAmProcs(Arrays.asList(amProcs));
    }

    @Override
    public long getAccessMethodId() {
      return ((PgOperatorFamily)getDelegate()).getAccessMethodId();
    }

    @Override
    public void setAccessMethodId(long accessMethodId) {
      if (((PgOperatorFamily)getDelegate()).getAccessMethodId() == accessMethodId) return;
      modifying(true);
      ((PgOperatorFamily)getDelegate()).setAccessMethodId(accessMethodId);
    }

    @Override
    public @Nullable String getAccessMethodName() {
      return ((PgOperatorFamily)getDelegate()).getAccessMethodName();
    }

    @Override
    public void setAccessMethodName(@Nullable String accessMethodName) {
      if (PgImplModel.eq(((PgOperatorFamily)getDelegate()).getAccessMethodName(), accessMethodName)) return;
      modifying(true);
      ((PgOperatorFamily)getDelegate()).setAccessMethodName(accessMethodName);
    }

    @Override
    public @Nullable PgAccessMethod getAccessMethod() {
      // Look the access method up by id first, then by name
      {
        PgAccessMethod res = PgGeneratedModelUtil.findInDatabase(this, getAccessMethodId(), LightRoot.LightDatabase.LightAccessMethod.META, PgAccessMethod.class);
        if (res != null) return res;
      }
      {
        PgAccessMethod res = PgGeneratedModelUtil.findInDatabase(this, getAccessMethodName(), LightRoot.LightDatabase.LightAccessMethod.META, PgAccessMethod.class);
        if (res != null) return res;
      }
      // Neither the id nor the name resolved to an access method in this database.
      return null;
    }
  }

  /**
   * Model element for a PostgreSQL operator class inside a schema, built like OperatorFamily: a
   * leaf that delegates its properties and is indexed by object id in the database.
   */
  static final class OperatorClass extends BaseModel.BaseRegularElement<PgOperatorClass>
    implements PgOperatorClass {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.OPERATOR_CLASS;
    }

    private OperatorClass(@NotNull BaseModel.BaseFamily<OperatorClass> parentFamily,
                          @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database) getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull Schema getParent() {
      return (Schema) getParentFamily().owner;
    }

    @Override
    public @NotNull BaseModel.BaseNamingIdentifyingFamily<OperatorClass> getParentFamily() {
      return (BaseModel.BaseNamingIdentifyingFamily)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgOperatorClass)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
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

    public boolean hasChildren() {
      return false;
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
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity(this, includingSurrogate);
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
      BasicElement el = getParent();
      return el == null ? null : el.getDatabase();
    }

    @Override
    public @Nullable BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return ((PgOperatorClass)getDelegate()).getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      if (((PgOperatorClass)getDelegate()).getObjectId() == objectId) return;
      modifying(true);
      // Unregister under the old id before writing the new one, then register again; reversing the
      // order would leave the old id mapped to this element.
      Database database = (Database)getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      ((PgOperatorClass)getDelegate()).setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return ((PgOperatorClass)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      if (((PgOperatorClass)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // Read before the delegate write; handleRename needs the name the element had before.
      String oldName = getName();
      ((PgOperatorClass)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }
  }
}
