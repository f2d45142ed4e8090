package com.intellij.database.dialects.greenplum.model;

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

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory casts whatever storage it receives to ModelTextStorage, so any other storage type
   * throws ClassCastException here.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, storage -> new GPlumImplModel((ModelTextStorage)storage));

  /**
   * Thin wrapper over a delegate: getters forward to it, and each setter skips no-op writes and
   * calls modifying(true) before changing the delegate.
   */
  static final class AccessMethod extends BaseRegularElement<GPlumAccessMethod> implements GPlumAccessMethod {
    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.ACCESS_METHOD;
    }

    /**
     * Every access method registers itself in its database under its object id while it is being
     * built, so it can be found by id from the moment it exists.
     */
    private AccessMethod(@NotNull BaseFamily<AccessMethod> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull Database getParent() {
      return (Database) getParentFamily().owner;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<AccessMethod> getParentFamily() {
      // Raw cast: the parent family is assumed to be a naming family that identifies elements; any
      // other family type fails here at runtime.
      return (BaseNamingIdentifyingFamily)super.getParentFamily();
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      return (BasicElement) getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((GPlumAccessMethod)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    /**
     * An access method is a leaf with no children or families, so these methods return empty
     * results and familyOf returns null for every kind.
     */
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
      return GPlumGeneratedModelUtil.getRealName(this);
    }

    @Override
    public @Nullable String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    public @NotNull String identity() {
      return identity(true);
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    public boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
    }

    public @NotNull String identity(boolean includingSurrogate) {
      return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
    }

    public @NotNull String getDisplayName() {
      return GPlumGeneratedModelUtil.getDisplayName(this);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public @Nullable BasicSchema getSchema() {
      GPlumDatabase database = this.getDatabase();
      // The schema is null when the element is not attached to a database.
      return database != null ? database.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return ((GPlumAccessMethod)getDelegate()).getObjectId();
    }

    @Override
    public void setObjectId(long _value) {
      // Equal values return early, so an unchanged id neither marks the model modified nor touches
      // the id registry.
      if (((GPlumAccessMethod)getDelegate()).getObjectId() == _value) {
        return;
      }
      
      // Unregister under the old id before the delegate changes it and register under the new id
      // afterwards. Reversing this order leaves the database's id map keyed by a stale id, so
      // later lookups by the new id miss this element.
      modifying(true);
      Database database = (Database)getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      ((GPlumAccessMethod)getDelegate()).setObjectId(_value);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return ((GPlumAccessMethod)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String _name) {
      if (((GPlumAccessMethod)getDelegate()).getName().equals(_name)) {
        return;
      }
      
      modifying(true);
      // Capture the old name before the delegate is overwritten, because handleRename needs both
      // the previous and the new name.
      String oldName = getName();
      ((GPlumAccessMethod)getDelegate()).setName(_name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((GPlumAccessMethod)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean _nameSurrogate) {
      if (((GPlumAccessMethod)getDelegate()).isNameSurrogate() == _nameSurrogate) {
        return;
      }
      
      modifying(true);
      ((GPlumAccessMethod)getDelegate()).setNameSurrogate(_nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((GPlumAccessMethod)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean _nameScripted) {
      if (((GPlumAccessMethod)getDelegate()).isNameScripted() == _nameScripted) {
        return;
      }
      
      modifying(true);
      ((GPlumAccessMethod)getDelegate()).setNameScripted(_nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((GPlumAccessMethod)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean _nameQuoted) {
      if (((GPlumAccessMethod)getDelegate()).isNameQuoted() == _nameQuoted) {
        return;
      }
      
      modifying(true);
      ((GPlumAccessMethod)getDelegate()).setNameQuoted(_nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return ((GPlumAccessMethod)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String _comment) {
      // The comment is nullable, so it is compared with eq rather than equals.
      if (eq(((GPlumAccessMethod)getDelegate()).getComment(), _comment)) {
        return;
      }
      
      modifying(true);
      ((GPlumAccessMethod)getDelegate()).setComment(_comment);
    }

    @Override
    public boolean isOutdated() {
      return ((GPlumAccessMethod)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean _outdated) {
      if (((GPlumAccessMethod)getDelegate()).isOutdated() == _outdated) {
        return;
      }
      
      modifying(true);
      ((GPlumAccessMethod)getDelegate()).setOutdated(_outdated);
    }

    @Override
    public long getStateNumber() {
      return ((GPlumAccessMethod)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long _value) {
      if (((GPlumAccessMethod)getDelegate()).getStateNumber() == _value) {
        return;
      }
      
      modifying(true);
      ((GPlumAccessMethod)getDelegate()).setStateNumber(_value);
    }

    @Override
    public @Nullable String getHandler() {
      return ((GPlumAccessMethod)getDelegate()).getHandler();
    }

    @Override
    public void setHandler(@Nullable String _value) {
      if (eq(((GPlumAccessMethod)getDelegate()).getHandler(), _value)) {
        return;
      }
      
      modifying(true);
      ((GPlumAccessMethod)getDelegate()).setHandler(_value);
    }

    @Override
    public long getHandlerId() {
      return ((GPlumAccessMethod)getDelegate()).getHandlerId();
    }

    @Override
    public void setHandlerId(long _value) {
      if (((GPlumAccessMethod)getDelegate()).getHandlerId() == _value) {
        return;
      }
      
      modifying(true);
      ((GPlumAccessMethod)getDelegate()).setHandlerId(_value);
    }

    @Override
    public @NotNull PgAccessMethodType getType() {
      return ((GPlumAccessMethod)getDelegate()).getType();
    }

    @Override
    public void setType(@NotNull PgAccessMethodType _value) {
      // The type is never null here, so equals can be called on the current value directly.
      if (((GPlumAccessMethod)getDelegate()).getType().equals(_value)) {
        return;
      }
      
      modifying(true);
      ((GPlumAccessMethod)getDelegate()).setType(_value);
    }

    @Override
    public @Nullable GPlumRoutine getHandlerRef() {
      // Resolve the handler by id across the database first and fall back to its name within the
      // schema. The result is null when neither lookup finds a routine.
      GPlumRoutine res;
      res = GPlumGeneratedModelUtil.findInDatabase(this, getHandlerId(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, GPlumRoutine.class);
      if (res != null) return res;
      res = GPlumGeneratedModelUtil.findInSchema(this, getHandler(), LightRoot.LightDatabase.LightSchema.LightRoutine.META, GPlumRoutine.class);
      if (res != null) return res;
      return null;
    }
  }
}
