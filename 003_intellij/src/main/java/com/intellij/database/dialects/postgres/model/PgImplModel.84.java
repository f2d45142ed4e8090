package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAccessMethodType;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.containers.JBIterable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  /**
   * The factory casts the given storage to ModelTextStorage, so it must only receive that type.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(Dbms.POSTGRES, LightRoot.META, PgModel.class, storage -> new PgImplModel((ModelTextStorage)storage));
  /**
   * Wraps a data delegate and forwards property reads and writes to it, notifying the model on
   * each real change.
   */
  static final class AccessMethod extends BaseRegularElement<PgAccessMethod> implements PgAccessMethod {
    private AccessMethod(@NotNull BaseFamily<AccessMethod> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override public @NotNull ObjectKind getKind() {
      return ObjectKind.ACCESS_METHOD;
    }

    @Override public @NotNull Database getParent() {
      // The owner of the parent family is the database this access method belongs to.
      return (Database)getParentFamily().owner;
    }

    @Override public @NotNull BaseNamingIdentifyingFamily<AccessMethod> getParentFamily() {
      return (BaseNamingIdentifyingFamily<AccessMethod>)super.getParentFamily();
    }

    @Override public @NotNull BasicElement getDasParent() {
      return getParent();
    }

    @Override public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgAccessMethod)getDelegate()).exportProperties(consumer);
    }

    @Override public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
      return JBIterable.empty();
    }

    @Override public @NotNull List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    public boolean hasChildren() {
      return false;
    }

    @Override public @Nullable String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Override public @Nullable String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @Override public @NotNull String identity() {
      return identity(true);
    }

    @Override public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return PgGeneratedModelUtil.getDisplayName(this);
    }

    @Override public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override public @Nullable BasicSchema getSchema() {
      // Yields null when the element has no database instead of failing.
      PgDatabase db = getDatabase();
      return db != null ? db.getSchema() : null;
    }

    /**
     * An access method has no child families, so every kind yields null here, matching the empty
     * lists below.
     */
    @Override public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override public long getObjectId() {
      return ((PgAccessMethod)getDelegate()).getObjectId();
    }

    @Override public void setObjectId(long objectId) {
      // An unchanged id returns early, so neither modifying(true) nor the re-registration runs.
      if (((PgAccessMethod)getDelegate()).getObjectId() == objectId) return;
      modifying(true);
      Database database = (Database)((PgAccessMethod)this).getDatabase();
      // The old id must be removed while the delegate still holds it, because getObjectId reads
      // from the delegate; re-registering afterwards keys this element under the new id.
      database.unregisterIdentifiedElement(getObjectId());
      ((PgAccessMethod)getDelegate()).setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override public @NotNull String getName() {
      return ((PgAccessMethod)getDelegate()).getName();
    }

    @Override public void setName(@NotNull String name) {
      if (((PgAccessMethod)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // The old name is read before the delegate changes so handleRename receives the previous
      // value rather than the new one.
      String oldName = getName();
      ((PgAccessMethod)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override public boolean isNameSurrogate() {
      return ((PgAccessMethod)getDelegate()).isNameSurrogate();
    }

    @Override public void setNameSurrogate(boolean nameSurrogate) {
      // Each setter returns before modifying(true) when the value is unchanged, and calls
      // modifying(true) before writing to the delegate otherwise.
      if (((PgAccessMethod)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((PgAccessMethod)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override public boolean isNameScripted() {
      return ((PgAccessMethod)getDelegate()).isNameScripted();
    }

    @Override public void setNameScripted(boolean nameScripted) {
      if (((PgAccessMethod)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((PgAccessMethod)getDelegate()).setNameScripted(nameScripted);
    }

    @Override public boolean isNameQuoted() {
      return ((PgAccessMethod)getDelegate()).isNameQuoted();
    }

    @Override public void setNameQuoted(boolean nameQuoted) {
      if (((PgAccessMethod)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((PgAccessMethod)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override public @Nullable String getComment() {
      return ((PgAccessMethod)getDelegate()).getComment();
    }

    @Override public void setComment(@Nullable String comment) {
      // eq is used because both the stored and the new comment may be null.
      if (eq(((PgAccessMethod)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((PgAccessMethod)getDelegate()).setComment(comment);
    }

    @Override public boolean isOutdated() {
      return ((PgAccessMethod)getDelegate()).isOutdated();
    }

    @Override public void setOutdated(boolean outdated) {
      if (((PgAccessMethod)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((PgAccessMethod)getDelegate()).setOutdated(outdated);
    }

    @Override public long getStateNumber() {
      return ((PgAccessMethod)getDelegate()).getStateNumber();
    }

    @Override public void setStateNumber(long stateNumber) {
      if (((PgAccessMethod)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);
      ((PgAccessMethod)getDelegate()).setStateNumber(stateNumber);
    }

    @Override public @Nullable String getHandler() {
      return ((PgAccessMethod)getDelegate()).getHandler();
    }

    @Override public void setHandler(@Nullable String handler) {
      // eq is used because the handler name is nullable on both sides.
      if (eq(((PgAccessMethod)getDelegate()).getHandler(), handler)) return;
      modifying(true);
      ((PgAccessMethod)getDelegate()).setHandler(handler);
    }

    @Override public long getHandlerId() {
      return ((PgAccessMethod)getDelegate()).getHandlerId();
    }

    @Override public void setHandlerId(long handlerId) {
      if (((PgAccessMethod)getDelegate()).getHandlerId() == handlerId) return;
      modifying(true);
      ((PgAccessMethod)getDelegate()).setHandlerId(handlerId);
    }

    @Override public @NotNull PgAccessMethodType getType() {
      return ((PgAccessMethod)getDelegate()).getType();
    }

    @Override public void setType(@NotNull PgAccessMethodType type) {
      // The current type is non-null, so equals can be called on it directly.
      if (((PgAccessMethod)getDelegate()).getType().equals(type)) return;
      modifying(true);
      ((PgAccessMethod)getDelegate()).setType(type);
    }

    @Override public @Nullable PgRoutine getHandlerRef() {
      PgRoutine res;
      // The handler id is looked up across the database first. Only if that finds nothing is the
      // handler name searched in the schema, and null means neither matched.
      if ((res = PgGeneratedModelUtil.findInDatabase(this, getHandlerId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class)) != null) return res;
      if ((res = PgGeneratedModelUtil.findInSchema(this, getHandler(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, PgRoutine.class)) != null) return res;
      return null;
    }
  }
}
