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
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.util.Functions;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  final static class ForeignServer extends BaseRegularElement<PgForeignServer> implements PgForeignServer {
    private final BaseNamingIdentifyingFamily<UserMapping> myUserMappings = new BaseNamingIdentifyingFamily<>(this, ObjectKind.USER_MAPPING, UserMapping::new);

    @NotNull @Override
    public ObjectKind getKind() {
      return ObjectKind.SERVER;
    }

    /**
     * Registers by object id at construction, which reaches the database through the parent
     * family's owner. That owner must therefore be a ForeignDataWrapper already attached to a
     * database.
     */
    private ForeignServer(@NotNull BaseFamily<ForeignServer> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public ForeignDataWrapper getParent() {
      // The cast relies on servers only ever being created in a family owned by a
      // ForeignDataWrapper.
      return (ForeignDataWrapper)getParentFamily().owner;
    }

    @NotNull
    @Override
    public BaseNamingIdentifyingFamily<ForeignServer> getParentFamily() {
      return (BaseNamingIdentifyingFamily<ForeignServer>)super.getParentFamily();
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      return getParent();
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      ((PgForeignServer)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      // Properties are applied through the meta object's deserializer rather than field by field
      // here.
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      return PgGeneratedModelUtil.getDasChildren((BasicModElement)this, kind);
    }

    @NotNull
    @Override
    public JBIterable<? extends BasicModElement> getChildren() {
      // Children are the elements of all families flattened in family order, which here is just
      // the user mappings.
      return JBIterable.from(getFamilies()).flatten(Functions.id());
    }

    @NotNull
    @Override
    public List<ObjectKind> getFamilyKinds() {
      return Collections.singletonList(ObjectKind.USER_MAPPING);
    }

    @NotNull
    @Override
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      return Collections.singletonList(myUserMappings);
    }

    public boolean hasChildren() {
      // The user mappings are the only children, so an empty mapping family means no children.
      return !myUserMappings.isEmpty();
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
      // The no-argument identity includes surrogate names, so it is identical to identity(true).
      return identity(true);
    }

    @NotNull
    @Override
    public Iterable<? extends BasicElement> getPredecessors() {
      return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
    }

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

    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Nullable
    @Override
    public BasicSchema getSchema() {
      // The schema comes from the owning foreign data wrapper; with no wrapper the result is null.
      PgForeignDataWrapper foreignDataWrapper = getForeignDataWrapper();
      return foreignDataWrapper != null ? foreignDataWrapper.getSchema() : null;
    }

    @NotNull
    @Override
    public ModNamingIdentifyingFamily<? extends PgUserMapping> getUserMappings() {
      return myUserMappings;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      // User mappings are the only child family; every other kind yields null.
      return kind == ObjectKind.USER_MAPPING ? myUserMappings : null;
    }

    @Override
    public long getObjectId() {
      return ((PgForeignServer)getDelegate()).getObjectId();
    }

    @Override
    public void setObjectId(long objectId) {
      // An unchanged id returns before modifying(true), so re-setting the same id neither marks
      // the element modified nor touches the registry.
      if (((PgForeignServer)getDelegate()).getObjectId() == objectId) return;
      modifying(true);
      // re-register this element in the database under its new id
      Database database = (Database)getDatabase();
      // Unregister before the delegate takes the new id, because getObjectId() reads the delegate.
      // Doing it afterwards would remove the new id's entry and leave the old id pointing at this
      // element.
      database.unregisterIdentifiedElement(getObjectId());
      ((PgForeignServer)getDelegate()).setObjectId(objectId);
      // Registration must follow the delegate update so the element is stored under the new id.
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public String getName() {
      return ((PgForeignServer)getDelegate()).getName();
    }

    @Override
    public void setName(@NotNull String name) {
      // Equal names return before modifying(true), so a no-op rename is neither recorded nor
      // handled.
      if (((PgForeignServer)getDelegate()).getName().equals(name)) return;
      // Every setter follows this order: return if the value is unchanged, call modifying(true),
      // then write through to the delegate.
      modifying(true);
      // Capture the old name before the delegate changes, since handleRename needs both the
      // previous and the current name.
      String oldName = getName();
      ((PgForeignServer)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgForeignServer)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      if (((PgForeignServer)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((PgForeignServer)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgForeignServer)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((PgForeignServer)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((PgForeignServer)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((PgForeignServer)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((PgForeignServer)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((PgForeignServer)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    @Nullable
    public String getComment() {
      return ((PgForeignServer)getDelegate()).getComment();
    }

    @Override
    public void setComment(@Nullable String comment) {
      if (PgImplModel.eq(((PgForeignServer)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((PgForeignServer)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((PgForeignServer)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((PgForeignServer)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((PgForeignServer)getDelegate()).setOutdated(outdated);
    }

    @Override
    public long getStateNumber() {
      return ((PgForeignServer)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (((PgForeignServer)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);
      ((PgForeignServer)getDelegate()).setStateNumber(stateNumber);
    }

    @Override
    @Nullable
    public String getOwner() {
      return ((PgForeignServer)getDelegate()).getOwner();
    }

    @Override
    public void setOwner(@Nullable String owner) {
      if (PgImplModel.eq(((PgForeignServer)getDelegate()).getOwner(), owner)) return;
      modifying(true);
      ((PgForeignServer)getDelegate()).setOwner(owner);
    }

    @Override
    public boolean isFaceless() {
      return ((PgForeignServer)getDelegate()).isFaceless();
    }

    @Override
    public void setFaceless(boolean faceless) {
      if (((PgForeignServer)getDelegate()).isFaceless() == faceless) return;
      modifying(true);
      ((PgForeignServer)getDelegate()).setFaceless(faceless);
    }

    @Override
    @Nullable
    public String getType() {
      return ((PgForeignServer)getDelegate()).getType();
    }

    @Override
    public void setType(@Nullable String type) {
      if (PgImplModel.eq(((PgForeignServer)getDelegate()).getType(), type)) return;
      modifying(true);
      ((PgForeignServer)getDelegate()).setType(type);
    }

    @Override
    @Nullable
    public String getVersion() {
      return ((PgForeignServer)getDelegate()).getVersion();
    }

    @Override
    public void setVersion(@Nullable String version) {
      if (PgImplModel.eq(((PgForeignServer)getDelegate()).getVersion(), version)) return;
      modifying(true);
      ((PgForeignServer)getDelegate()).setVersion(version);
    }

    @NotNull
    @Override
    public List<String> getOptions() {
      return ((PgForeignServer)getDelegate()).getOptions();
    }

    @Override
    public void setOptions(@Nullable List<String> options) {
      // The early return covers only an empty list replacing an empty list. Any non-empty list is
      // always written and marks the element modified, even if it equals the current options.
      if (options.isEmpty() && (((PgForeignServer)getDelegate()).getOptions().isEmpty())) return;
      modifying(true);
      ((PgForeignServer)getDelegate()).setOptions(options);
    }

    @Override
    public void setOptions(String... options) {
      // Arrays.asList gives a fixed-size list backed by the varargs array, not a copy.
      setOptions(Arrays.asList(options));
    }
  }
}
