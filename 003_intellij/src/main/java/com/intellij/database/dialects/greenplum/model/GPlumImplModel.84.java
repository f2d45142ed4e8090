package com.intellij.database.dialects.greenplum.model;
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

final class GPlumImplModel extends BaseModel implements GPlumModel {

  // Model element for a Greenplum user mapping; forwards its properties, names and flags to the delegate.
  static final class UserMapping extends BaseRegularElement<GPlumUserMapping> implements GPlumUserMapping {
    @Override
    public @NotNull ObjectKind getKind() {
      ObjectKind connectionUserMapping = ObjectKind.USER_MAPPING;
      return connectionUserMapping;
    }

    /**
     * Each user mapping registers itself under the delegate's object id as soon as it is built, so
     * the parent chain must already reach a Greenplum Database here or the cast fails.
     */
    private UserMapping(@NotNull BaseModel.BaseFamily<UserMapping> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull ForeignServer getParent() {
      ForeignServer parent = (ForeignServer)getParentFamily().owner;
      return parent;
    }

    @Override
    public @NotNull BaseNamingIdentifyingFamily<UserMapping> getParentFamily() {
      BaseNamingIdentifyingFamily<UserMapping> family = (BaseNamingIdentifyingFamily<UserMapping>)super.getParentFamily();
      return family;
    }

    @Override
    public @NotNull BasicElement getDasParent() {
      ForeignServer parent = getParent();
      return parent;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      getDelegate().exportProperties(consumer);
    }

    /**
     * Import goes through the meta object's deserializer, while export is handed straight to the
     * delegate.
     */
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    public @NotNull JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      JBIterable<? extends BasicModElement> result = GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
      return result;
    }

    /**
     * A user mapping is a leaf, so it has no child elements and no families. familyOf therefore
     * returns null for every kind.
     */
    @Override
    public @NotNull JBIterable<? extends BasicModElement> getChildren() {
      JBIterable<? extends BasicModElement> result = JBIterable.empty();
      return result;
    }

    @Override
    public @NotNull List<ObjectKind> getFamilyKinds() {
      List<ObjectKind> kinds = Collections.emptyList();
      return kinds;
    }

    @Override
    public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List<? extends ModFamily<? extends BasicModElement>> families = Collections.emptyList();
      return families;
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
      // Without an argument, identity includes the surrogate part.
      String identity = identity(true);
      return identity;
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      Iterable<? extends BasicElement> predecessors = GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
      return predecessors;
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      String displayOrder = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
      return displayOrder;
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
    public @Nullable String getComment() {
      return GPlumGeneratedModelUtil.getComment(this);
    }

    @Override
    public void setComment(@Nullable String comment) {
      GPlumGeneratedModelUtil.setComment(this, comment);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * The schema comes from the owning foreign server and is null when there is none.
     */
    @Override
    public @Nullable BasicSchema getSchema() {
      GPlumForeignServer server = getForeignServer();
      return server != null ? server.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      return null;
    }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    /**
     * Changing the id has to unregister under the old id before the delegate is updated and
     * register under the new one afterwards, since getObjectId reads the delegate; the wrong order
     * would leave the registry keyed by a stale id. An unchanged id returns early, so nothing is
     * marked as modified.
     */
    @Override
    public void setObjectId(long objectId) {
      if (getDelegate().getObjectId() == objectId) return;
      modifying(true);
      GPlumImplModel.Database db = (GPlumImplModel.Database)getDatabase();
      db.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(objectId);
      db.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull String getName() {
      String name = getDelegate().getName();
      return name;
    }

    /**
     * The old name is read before the delegate is renamed, because handleRename needs the previous
     * value; a name equal to the current one returns without marking a change.
     */
    @Override
    public void setName(@NotNull String name) {
      String oldName;
      if (getDelegate().getName().equals(name)) return;
      modifying(true);
      oldName = getName();
      getDelegate().setName(name);
      GPlumGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    /**
     * Like the other setters, this calls modifying(true) only when the value really changes, and
     * does so before the delegate is written.
     */
    @Override
    public void setNameSurrogate(boolean surrogate) {
      if (getDelegate().isNameSurrogate() == surrogate) return;
      modifying(true);
      getDelegate().setNameSurrogate(surrogate);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean scripted) {
      if (getDelegate().isNameScripted() == scripted) return;
      modifying(true);
      getDelegate().setNameScripted(scripted);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean quoted) {
      if (getDelegate().isNameQuoted() == quoted) return;
      modifying(true);
      getDelegate().setNameQuoted(quoted);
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
    public @Nullable String getUser() {
      return getDelegate().getUser();
    }

    @Override
    public void setUser(@Nullable String user) {
      if (GPlumImplModel.eq(getDelegate().getUser(), user)) return;
      modifying(true);
      getDelegate().setUser(user);
    }

    @Override
    public @NotNull List<String> getOptions() {
      List<String> options = getDelegate().getOptions();
      return options;
    }

    /**
     * Returns early only when both the new and the current lists are empty. Any other call marks
     * the element modified, even when the two lists hold the same entries.
     */
    @Override
    public void setOptions(@Nullable List<String> options) {
      if (options.isEmpty() && getDelegate().getOptions().isEmpty()) return;
      modifying(true);
      getDelegate().setOptions(options);
    }

    @Override
    public void setOptions(String... options) {
      // Arrays.asList gives a fixed-size list backed by the varargs array, and that list is what
      // the delegate receives.
      setOptions(Arrays.asList(options));
    }
  }
}
