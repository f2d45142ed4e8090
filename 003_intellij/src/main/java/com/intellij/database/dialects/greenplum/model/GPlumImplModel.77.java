package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  public static final BasicMetaModel<GPlumModel> META =
    new BasicMetaModel<>(Dbms.GREENPLUM, LightRoot.META, GPlumModel.class, storage -> new GPlumImplModel(storage));

  /**
   * This is a leaf element of a Greenplum database. All state lives in the delegate, and every
   * setter calls modifying(true) before writing to it.
   */
  static final class Extension extends BaseRegularElement<GPlumExtension>
    implements GPlumExtension {

    /**
     * Registration happens during construction, so every instance is indexed under the object id
     * its delegate holds at creation.
     */
    private Extension(@NotNull BaseFamily<Extension> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      // make the extension findable by its object id within the owning database
      ((Database)this.getDatabase()).registerIdentifiedElement(this.getObjectId(), this);
    }

    @Override
    public @NotNull ObjectKind getKind() {
      return ObjectKind.EXTENSION;
    }
    @Override
    public @NotNull Database getParent() {
      // The owner of an extension's parent family is always the Database, which is why the cast is
      // needed.
      return (Database)this.getParentFamily().owner;
    }
    @Override
    public @NotNull BaseNamingIdentifyingFamily<Extension> getParentFamily() {
      return (BaseNamingIdentifyingFamily<Extension>)super.getParentFamily();
    }
    @Override
    public @NotNull BasicElement getDasParent() {
      return this.getParent();
    }
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      this.getMetaObject().dataDeserializer.accept(this, _properties);
    }
    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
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
      return GPlumGeneratedModelUtil.getRealName(this);
    }
    @Override
    public @Nullable String getNaturalName() {
      return GPlumGeneratedModelUtil.getNaturalName(this);
    }
    @Override
    public @NotNull String identity() {
      // The single-argument identity(true) includes the surrogate part.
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
      // This returns null when the element is not attached to a database.
      return database != null ? database.getSchema() : null;
    }
    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged value returns early, so modifying(true) is not called and the element is not
      // marked as changed. The other setters follow the same pattern.
      if (getDelegate().getObjectId() == objectId) {
        return;
      }
      this.modifying(true);
      // The registry is keyed by object id, so the element must be removed under the old id before
      // the delegate changes and added again under the new one. Reversing these steps would leave
      // a stale entry under the old id.
      Database db = (Database)this.getDatabase();
      db.unregisterIdentifiedElement(this.getObjectId());
      getDelegate().setObjectId(objectId);
      db.registerIdentifiedElement(this.getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      return getDelegate().getName();
    }

    @Override
    public void setName(@NotNull String name) {
      if (getDelegate().getName().equals(name)) {
        return;
      }
      this.modifying(true);
      // The old name is read before the delegate is updated so handleRename receives the previous
      // value. Reading it afterwards would pass the new name twice.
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
      if (getDelegate().isNameSurrogate() == nameSurrogate) {
        return;
      }
      this.modifying(true);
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
      this.modifying(true);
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
      this.modifying(true);
      getDelegate().setNameQuoted(nameQuoted);
    }

    @Override
    public @Nullable String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      // Comment, version and schema name are nullable, so they are compared with eq instead of
      // equals.
      if (eq(getDelegate().getComment(), comment)) {
        return;
      }
      this.modifying(true);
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
      this.modifying(true);
      getDelegate().setOutdated(outdated);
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
      this.modifying(true);
      getDelegate().setStateNumber(stateNumber);
    }

    @Override
    public @Nullable String getVersion() {
      return getDelegate().getVersion();
    }

    @Override
    public void setVersion(@Nullable String version) {
      if (eq(getDelegate().getVersion(), version)) {
        return;
      }
      this.modifying(true);
      getDelegate().setVersion(version);
    }

    @Override
    public @Nullable String getSchemaName() {
      return getDelegate().getSchemaName();
    }

    @Override
    public void setSchemaName(@Nullable String schemaName) {
      if (eq(getDelegate().getSchemaName(), schemaName)) {
        return;
      }
      this.modifying(true);
      getDelegate().setSchemaName(schemaName);
    }

    @Override
    public long getSchemaId() {
      return getDelegate().getSchemaId();
    }

    @Override
    public void setSchemaId(long schemaId) {
      if (getDelegate().getSchemaId() == schemaId) {
        return;
      }
      this.modifying(true);
      getDelegate().setSchemaId(schemaId);
    }

    @Override
    public @NotNull List<String> getAvailableUpdates() {
      return getDelegate().getAvailableUpdates();
    }

    @Override
    public void setAvailableUpdates(@Nullable List<String> availableUpdates) {
      // Only the empty-to-empty case is skipped. Any non-empty list is written and marks the
      // element modified, even if it matches the stored list.
      if (availableUpdates.isEmpty() && getDelegate().getAvailableUpdates().isEmpty()) {
        return;
      }
      this.modifying(true);
      getDelegate().setAvailableUpdates(availableUpdates);
    }

    @Override
    public void setAvailableUpdates(String... availableUpdates) {
      // Arrays.asList wraps the varargs array as a fixed-size list, so the array passed in backs
      // the stored value.
      this.setAvailableUpdates(Arrays.asList(availableUpdates));
    }

    @Override
    public @Nullable GPlumSchema getSchemaRef() {
      // resolve by object id first, then fall back to the schema name
      GPlumSchema res = GPlumGeneratedModelUtil.findInDatabase(this, this.getSchemaId(), LightRoot.LightDatabase.LightSchema.META, GPlumSchema.class);
      if (res != null) return res;
      res = GPlumGeneratedModelUtil.findInDatabase(this, this.getSchemaName(), LightRoot.LightDatabase.LightSchema.META, GPlumSchema.class);
      if (res != null) return res;
      // The result is null when neither the schema id nor the schema name finds a schema in the
      // database.
      return null;
    }
  }
}
