package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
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

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {
  public static final BasicMetaModel<PgModel> META;
  static {
    // The factory receives the generic text storage and casts it to ModelTextStorage before
    // building the model.
    META = new BasicMetaModel<>(Dbms.POSTGRES, PgImplModel.LightRoot.META, PgModel.class,
                                textStorage -> new PgImplModel((ModelTextStorage)textStorage));
  }



static final class Extension extends BaseRegularElement<PgExtension> implements PgExtension {



  /**
   * Each new extension is added to its database's registry under its object id. setObjectId keeps
   * that entry current.
   */
  private Extension(final @NotNull BaseFamily<Extension> parentFamily, final @Nullable BasicDataObject delegate) {
    super(parentFamily, delegate);

    ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
  }

  @Override
  public @NotNull Database getParent() {
    return (Database)getParentFamily().owner;
  }

  @Override
  public @NotNull BaseNamingIdentifyingFamily<Extension> getParentFamily() {
    return (BaseNamingIdentifyingFamily<PgImplModel.Extension>)super.getParentFamily();
  }

  @Override
  public @NotNull BasicElement getDasParent() {
    return getParent();
  }

  @Override
  public @NotNull ObjectKind getKind() {
    return (ObjectKind.EXTENSION);
  }

  @Override
  public void exportProperties(final @NotNull NameValueConsumer<String> consumer) {
    getDelegate().exportProperties(consumer);
  }

  @Override
  public void importProperties(final @NotNull Map<String, String> _properties) {
    getMetaObject().dataDeserializer.accept(this, _properties);
  }

  @Override
  public @NotNull JBIterable<@NotNull ? extends BasicModElement> getDasChildren(final @Nullable ObjectKind kind) {
    return (PgGeneratedModelUtil.getDasChildren(this, kind));
  }

  @Override
  public @NotNull JBIterable<@NotNull ? extends BasicModElement> getChildren() {
    return JBIterable.empty();
  }

  @Override
  public @NotNull List<ObjectKind> getFamilyKinds() {
    return (Collections.emptyList());
  }

  @Override
  public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
    return (Collections.emptyList());
  }

  @Override
  public boolean hasChildren() {
    return (false);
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
    return (PgGeneratedModelUtil.getPredecessors(this));
  }

  @Override
  public @NotNull boolean isElementSurrogate() {
    return PgGeneratedModelUtil.isElementSurrogate(this);
  }

  @NotNull
  public String calculateDisplayOrder() {
    return (PgGeneratedModelUtil.calculateDisplayOrder(this));
  }

  @NotNull
  public String identity(boolean isIncludingSurrogate) {
    return (PgGeneratedModelUtil.identity(this, isIncludingSurrogate));
  }

  @NotNull
  public String getDisplayName() {
    return (PgGeneratedModelUtil.getDisplayName(this));
  }

  @Override
  public boolean isAutoCreated() {
    return PgGeneratedModelUtil.getAutoCreated(this);
  }

  /**
   * The schema is taken from the owning database, and is null when there is no database.
   */
  @Override
  public @Nullable BasicSchema getSchema() {
    final PgDatabase database = getDatabase();
    return database != null ? database.getSchema() : null;
  }

  /**
   * Extensions hold no child families, so every kind maps to null. This matches the empty results
   * of getChildren, getFamilies and hasChildren.
   */
  @Override
  public @Nullable BaseFamily<?> familyOf(final @NotNull ObjectKind kind) {
    return null;
  }

  @Override
  public long getObjectId() {
    return getDelegate().getObjectId();
  }

  /**
   * The id is the key in the database's registry, so the old key is removed before the delegate
   * changes and the new one is added after. Since getObjectId() reads the delegate, swapping these
   * steps would unregister or register under the wrong id.
   */
  @Override
  public void setObjectId(final long v) {
    // An equal id returns before modifying(true), so the element is not marked as modified and the
    // registry is not touched.
    if (getDelegate().getObjectId() == v) return;

    modifying(true);

    final Database database = (Database) getDatabase();
    database.unregisterIdentifiedElement(getObjectId());
    getDelegate().setObjectId(v);
    database.registerIdentifiedElement(getObjectId(), this);
  }

  @Override
  public @NotNull String getName() {
    return getDelegate().getName();
  }

  @Override
  public void setName(final @NotNull String v) {
    if (getDelegate().getName().equals(v)) return;

    modifying(true);


    // The old name is read before the delegate is updated, because handleRename needs the previous
    // name. Reading it afterwards would pass the new name twice.
    final java.lang.String name = getName();
    getDelegate().setName(v);
    PgGeneratedModelUtil.handleRename(this, name);
  }

  @Override
  public boolean isNameSurrogate() {
    return getDelegate().isNameSurrogate();
  }

  @Override
  public void setNameSurrogate(final boolean v) {
    if (getDelegate().isNameSurrogate() == v) return;

    modifying(true);

    getDelegate().setNameSurrogate(v);
  }

  @Override
  public boolean isNameScripted() {
    return getDelegate().isNameScripted();
  }

  @Override
  public void setNameScripted(final boolean v) {
    if (getDelegate().isNameScripted() == v) return;

    modifying(true);

    getDelegate().setNameScripted(v);
  }

  @Override
  public boolean isNameQuoted() {
    return getDelegate().isNameQuoted();
  }

  @Override
  public void setNameQuoted(final boolean v) {
    if (getDelegate().isNameQuoted() == v) return;

    modifying(true);

    getDelegate().setNameQuoted(v);
  }

  @Override
  public @Nullable String getComment() {
    return getDelegate().getComment();
  }

  @Override
  public void setComment(final @Nullable String v) {
    // eq is used here instead of equals because both the stored and the incoming comment may be
    // null.
    if (eq(getDelegate().getComment(), v)) return;

    modifying(true);

    getDelegate().setComment(v);
  }

  @Override
  public boolean isOutdated() {
    return getDelegate().isOutdated();
  }

  @Override
  public void setOutdated(final boolean v) {
    if (getDelegate().isOutdated() == v) return;

    modifying(true);

    getDelegate().setOutdated(v);
  }

  @Override
  public long getStateNumber() {
    return getDelegate().getStateNumber();
  }

  @Override
  public void setStateNumber(final long v) {
    if (getDelegate().getStateNumber() == v) return;

    modifying(true);

    getDelegate().setStateNumber(v);
  }

  @Override
  public @Nullable String getVersion() {
    return getDelegate().getVersion();
  }

  @Override
  public void setVersion(final @Nullable String v) {
    if (eq(getDelegate().getVersion(), v)) return;

    modifying(true);

    getDelegate().setVersion(v);
  }

  @Override
  public @Nullable String getSchemaName() {
    return getDelegate().getSchemaName();
  }

  @Override
  public void setSchemaName(final @Nullable String v) {
    if (eq(getDelegate().getSchemaName(), v)) return;

    modifying(true);

    getDelegate().setSchemaName(v);
  }

  @Override
  public long getSchemaId() {
    return getDelegate().getSchemaId();
  }

  @Override
  public void setSchemaId(final long v) {
    if (getDelegate().getSchemaId() == v) return;

    modifying(true);

    getDelegate().setSchemaId(v);
  }

  @Override
  public @NotNull List<String> getAvailableUpdates() {
    return getDelegate().getAvailableUpdates();
  }

  @Override
  public void setAvailableUpdates(final @Nullable List<String> availableUpdates) {
    // The write is skipped only when both the incoming and the stored list are empty. Any other
    // pair, even two equal non-empty lists, marks the element modified and writes again.
    if (availableUpdates.isEmpty() && getDelegate().getAvailableUpdates().isEmpty()) return;

    modifying(true);

    getDelegate().setAvailableUpdates(availableUpdates);
  }
  @Override
  public void setAvailableUpdates(String... availableUpdates) {
    // Arrays.asList wraps the varargs array without copying it, so the stored list reads through
    // to that array.
    setAvailableUpdates(Arrays.asList(availableUpdates));
  }

  /**
   * The schema is looked up by id first and then by name. It is null when neither finds a PgSchema
   * in this database.
   */
  @Override
  public @Nullable PgSchema getSchemaRef() {
    PgSchema res;
    res = PgGeneratedModelUtil.findInDatabase(this, getSchemaId(), LightRoot.LightDatabase.LightSchema.META, PgSchema.class);
    if(res != null) {
      return res;
    }
    res = PgGeneratedModelUtil.findInDatabase(this, getSchemaName(), LightRoot.LightDatabase.LightSchema.META, PgSchema.class);
    if(res != null) {
      return res;
    }
    return null;
  }

}
}
