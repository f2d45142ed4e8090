package com.intellij.database.dialects.postgres.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unchecked")
final class PgImplModel extends BaseModel implements PgModel {

  /**
   * User mapping element that keeps its data in a PgUserMapping delegate. Its parent is the
   * foreign server that owns its family, and it has no children of its own.
   */
  static final class UserMapping extends BaseRegularElement<PgUserMapping> implements PgUserMapping {
    private UserMapping(@NotNull BaseFamily<UserMapping> parentFamily, @Nullable BasicDataObject delegate) {
      // Registers this mapping under its object id as soon as it is built, so the database can
      // look it up by id.
      super(parentFamily, delegate);
      ((PgImplModel.Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public PgImplModel.ForeignServer getParent() {
      // The family that holds this mapping is owned by a foreign server, so this cast relies on
      // mappings being created only in a foreign server's family.
      return (PgImplModel.ForeignServer)getParentFamily().owner;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<PgImplModel.UserMapping> getParentFamily() {
      return (BaseNamingIdentifyingFamily<PgImplModel.UserMapping>)super.getParentFamily();
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgUserMapping)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Properties are read back through the meta object's deserializer, which is the counterpart
      // of exportProperties on the delegate.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
     return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getChildren() {
      // A user mapping is a leaf, so it has no children, no family kinds and no families, and
      // familyOf always returns null.
      return JBIterable.empty();
    }

    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      return Collections.emptyList();
    }

    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.emptyList();
    }

    public boolean hasChildren() {
      return false;
    }

    @Override
    @Nullable
    public String getRealName() {
      return PgGeneratedModelUtil.getRealName(this);
    }

    @Override
    @Nullable
    public String getNaturalName() {
      return PgGeneratedModelUtil.getNaturalName(this);
    }

    @Override
    @NotNull
    public String identity() {
      // The plain identity includes the surrogate name part.
      return identity(true);
    }

    @Override
    @NotNull
    public Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

    @Override
    @NotNull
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
    @Nullable
    public String getComment() {
      return PgGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String comment) {
      PgGeneratedModelUtil.setComment(this, comment);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    @Nullable
    public BasicSchema getSchema() {
      // The schema is taken from the foreign server, so a mapping sits in the same schema as its
      // server.
      PgForeignServer foreignServer = getForeignServer();
      return foreignServer != null ? foreignServer.getSchema() : null;
    }

    @Nullable
    @Override
    public BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    @NotNull
    public ObjectKind getKind() {
      return ObjectKind.USER_MAPPING;
    }

    @Override
    public long getObjectId() {
      return ((PgUserMapping)getDelegate()).getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // Returns early when the id is unchanged, so no modification is recorded and the registry is
      // left alone.
      if (((PgUserMapping)getDelegate()).getObjectId() == objectId) return;
      modifying(true);
      PgImplModel.Database database = (PgImplModel.Database)getDatabase();
      // Unregisters under the old id before the delegate changes, because getObjectId reads from
      // the delegate. The element is then registered again under the new id.
      database.unregisterIdentifiedElement(getObjectId());
      ((PgUserMapping)getDelegate()).setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public String getName() {
      return ((PgUserMapping)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // A no-op rename returns before modifying(true), so no change is recorded.
      if (((PgUserMapping)getDelegate()).getName().equals(name)) return;
      modifying(true);
      // Keeps the old name before the delegate is updated, because handleRename needs it.
      String oldName = getName();
      ((PgUserMapping)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgUserMapping)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      // Like the other setters, an unchanged value returns early so modifying(true) runs only on a
      // real change.
      if (((PgUserMapping)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((PgUserMapping)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgUserMapping)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((PgUserMapping)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((PgUserMapping)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((PgUserMapping)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((PgUserMapping)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((PgUserMapping)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    public boolean isOutdated() {
      return ((PgUserMapping)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((PgUserMapping)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((PgUserMapping)getDelegate()).setOutdated(outdated);
    }

    @Override
    @Nullable
    public String getUser() {
      return ((PgUserMapping)getDelegate()).getUser();
    }

    @Override
    public void setUser(@Nullable String user) {
      if (eq(((PgUserMapping)getDelegate()).getUser(), user)) return;
      modifying(true);
      ((PgUserMapping)getDelegate()).setUser(user);
    }

    @Override
    @NotNull
    public List<String> getOptions() {
      return ((PgUserMapping)getDelegate()).getOptions();
    }

    @Override
    public void setOptions(@Nullable List<String> options) {
      // Skips the update only when both the new and the current lists are empty. A non-empty list
      // equal to the current one is still stored and marked as a modification.
      if (options.isEmpty() && ((PgUserMapping)getDelegate()).getOptions().isEmpty()) return;
      modifying(true);
      ((PgUserMapping)getDelegate()).setOptions(options);
    }

    @Override
    public void setOptions(String... options) {
      // The array is wrapped as a fixed-size list view.
      setOptions(Arrays.asList(options));
    }
  }
}
