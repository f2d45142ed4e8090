package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicColumniation;
import com.intellij.database.model.basic.BasicDataObject;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicForeignKey;
import com.intellij.database.model.basic.BasicKey;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.families.ModFamily;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model implementation with element classes for table keys and foreign keys. Each element wraps a
 * data object (the delegate) that stores its properties, and registers itself in the Database by
 * object id.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {

  /**
   * A key of a local table. It is a leaf: it has no child families, no children and no families of
   * its own.
   */
  static final class Key extends BaseRegularElement<GPlumKey> implements GPlumKey {
    @Override
    @NotNull
    public ObjectKind getKind() {
      ObjectKind objectKind = ObjectKind.KEY;
      if (objectKind == null) {
        $$$reportNull$$$0(0);
      }
      return objectKind;
    }

    /**
     * Registration runs after super() because getDatabase() reaches the database through the
     * parent family's owner, and getObjectId() reads the delegate. Both are set up by the super
     * constructor.
     */
    private Key(@NotNull BaseFamily<Key> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      if (parentFamily == null) {
        $$$reportNull$$$0(1);
      }
      // make the new element findable by its object id
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull GPlumImplModel.LocalTable getParent() {
      // The owner of a key's parent family is assumed to be a LocalTable. Any other owner fails
      // this cast with a ClassCastException.
      LocalTable localTable = (LocalTable)getParentFamily().owner;
      if (localTable == null) {
        $$$reportNull$$$0(2);
      }
      return localTable;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<Key> getParentFamily() {
      BaseNamingIdentifyingFamily<GPlumImplModel.Key> familyOfItself = (BaseNamingIdentifyingFamily<Key>)super.getParentFamily();
      if (familyOfItself == null) {
        $$$reportNull$$$0(3);
      }
      return familyOfItself;
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      GPlumLocalTable parent = getParent();
      if (parent == null) {
        $$$reportNull$$$0(4);
      }
      return parent;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      if (consumer == null) {
        $$$reportNull$$$0(5);
      }
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(6);
      }
      // The meta object is cast to the export/import descriptor for this element type. Its
      // deserializer writes the map entries back into this element.
      @SuppressWarnings("unchecked") DataExportImport<GPlumImplModel.Key, GPlumKey> comp = ((DataExportImport<GPlumImplModel.Key, GPlumKey>)getMetaObject());
      comp.dataDeserializer.accept(this, _properties);
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind requestedKind) {
      // Model children are asked for through the util with the requested kind. This result may
      // differ from getChildren(), which is always empty.
      JBIterable<? extends BasicModElement> dbIterable = GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, requestedKind);
      if (dbIterable == null) {
        $$$reportNull$$$0(7);
      }
      return dbIterable;
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getChildren() {
      JBIterable<? extends BasicModElement> noChildren = JBIterable.empty();
      if (noChildren == null) {
        $$$reportNull$$$0(8);
      }
      return noChildren;
    }

    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      List<ObjectKind> emptyList = Collections.emptyList();
      if (emptyList == null) {
        $$$reportNull$$$0(9);
      }
      return emptyList;
    }

    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List<ModFamily<? extends BasicModElement>> emptyList = Collections.emptyList();
      if (emptyList == null) {
        $$$reportNull$$$0(10);
      }
      return emptyList;
    }

    /**
     * Always false, in line with getChildren(), getFamilies() and familyOf() returning nothing.
     */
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
    @NotNull
    public String identity() {
      // The no-argument identity is the same as identity(true).
      String identity = identity(true);
      if (identity == null) {
        $$$reportNull$$$0(11);
      }
      return identity;
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      // The cast picks the BasicColumniation overload of the util method.
      Iterable<? extends BasicElement> localColumns = GPlumGeneratedModelUtil.getPredecessors((BasicColumniation)this);
      if (localColumns == null) {
        $$$reportNull$$$0(12);
      }
      return localColumns;
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      // The cast picks the BasicKey overload for the display order.
      String customOrder = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicKey)this);
      if (customOrder == null) {
        $$$reportNull$$$0(13);
      }
      return customOrder;
    }

    public @NotNull String identity(boolean isForeignKey) {
      String customIdentity = GPlumGeneratedModelUtil.identity((BasicElement)this, isForeignKey);
      if (customIdentity == null) {
        $$$reportNull$$$0(14);
      }
      return customIdentity;
    }

    @NotNull
    public String getDisplayName() {
      String displayName = GPlumGeneratedModelUtil.getDisplayName(this);
      if (displayName == null) {
        $$$reportNull$$$0(15);
      }
      return displayName;
    }

    @Override
    public boolean isDisabled() {
      return GPlumGeneratedModelUtil.isDisabled(this);
    }

    /**
     * Unlike the delegate-backed setters below, this has no equality check and no modifying(true)
     * call. The util handles both storage and any change tracking.
     */
    @Override
    public void setDisabled(boolean value) {
      GPlumGeneratedModelUtil.setDisabled(this, value);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * The database is found by walking up to the parent table. Null is returned only if no parent
     * is found.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable GPlumSchema getSchema() {
    // The schema comes from the local table. Without a local table the result is null.
    GPlumLocalTable table = getLocalTable()
                  ;
    return table != null ? table.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind surrogateKey) {
    if (surrogateKey == null) {
      $$$reportNull$$$0(16);
    }
    // Always null, because a key owns no families.
    return null;
  }

    @Override
    public long getObjectId() {
      return getDelegate().getObjectId();
    }

    /**
     * Setting the same id returns early, so the element is not marked as modifying and the
     * registration stays as it is.
     */
    @Override
    public void setObjectId(long newValue) {
      if (getDelegate().getObjectId() == newValue) {
        return;
      }
      // The order matters. The old id must be unregistered before the delegate changes, because
      // getObjectId() reads the delegate. Re-registering under the new id must come after the
      // change. Swapping these steps would unregister the new id and leave a stale entry under the
      // old one.
      modifying(true);
      // re-register the element in the database under its new id
      Database database = (Database)getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      getDelegate().setObjectId(newValue);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @NotNull
    @Override
    public String getName() {
      String name = getDelegate().getName();
      if (name == null) {
        $$$reportNull$$$0(17);
      }
      return name;
    }

    @Override
    public void setName(@NotNull String newValue) {
      if (newValue == null) {
        $$$reportNull$$$0(18);
      }
      // The early return is based on equals against the stored name. Then modifying(true) and the
      // rename hook run only for a real change.
      if (getDelegate().getName().equals(newValue)) {
        return;
      }
      modifying(true);
      // The old name is captured before the delegate is updated, because getName() reads the
      // delegate. handleRename needs the previous name.
      String oldValue = getName();
      getDelegate().setName(newValue);
      GPlumGeneratedModelUtil.handleRename(this, oldValue);
    }

    @Override
    public boolean isNameSurrogate() {
      return getDelegate().isNameSurrogate();
    }

    /**
     * This is the common setter pattern. An unchanged value returns without calling
     * modifying(true). Otherwise modifying(true) is called before the delegate is written.
     */
    @Override
    public void setNameSurrogate(boolean newValue) {
      if (getDelegate().isNameSurrogate() == newValue) {
        return;
      }
      modifying(true);
      getDelegate().setNameSurrogate(newValue);
    }

    @Override
    public boolean isNameScripted() {
      return getDelegate().isNameScripted();
    }

    @Override
    public void setNameScripted(boolean newValue) {
      if (getDelegate().isNameScripted() == newValue) {
        return;
      }
      modifying(true);
      getDelegate().setNameScripted(newValue);
    }

    @Override
    public boolean isNameQuoted() {
      return getDelegate().isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean newValue) {
      if (getDelegate().isNameQuoted() == newValue) {
        return;
      }
      modifying(true);
      getDelegate().setNameQuoted(newValue);
    }

    @Nullable
    @Override
    public String getComment() {
      return getDelegate().getComment();
    }

    @Override
    public void setComment(@Nullable String newValue) {
      // eq compares values that may be null, so setting null over null is a no-op.
      if (eq(getDelegate().getComment(), newValue)) {
        return;
      }
      modifying(true);
      getDelegate().setComment(newValue);
    }

    @Override
    public boolean isOutdated() {
      return getDelegate().isOutdated();
    }

    @Override
    public void setOutdated(boolean newValue) {
      if (getDelegate().isOutdated() == newValue) {
        return;
      }
      modifying(true);
      getDelegate().setOutdated(newValue);
    }

    @Nullable
    @Override
    public String getUnderlyingIndexName() {
      return getDelegate().getUnderlyingIndexName();
    }

    @Override
    public void setUnderlyingIndexName(@Nullable String newValue) {
      if (eq(getDelegate().getUnderlyingIndexName(), newValue)) {
        return;
      }
      modifying(true);
      getDelegate().setUnderlyingIndexName(newValue);
    }

    @Override
    public long getStateNumber() {
      return getDelegate().getStateNumber();
    }

    @Override
    public void setStateNumber(long newValue) {
      if (getDelegate().getStateNumber() == newValue) {
        return;
      }
      modifying(true);
      getDelegate().setStateNumber(newValue);
    }

    @NotNull
    @Override
    public List<String> getColNames() {
      List<String> colNames = getDelegate().getColNames();
      if (colNames == null) {
        $$$reportNull$$$0(19);
      }
      return colNames;
    }

    @Override
    public void setColNames(@Nullable List<String> newValue) {
      // Only the case where both lists are empty is treated as unchanged. Any non-empty list, even
      // one equal to the current list, calls modifying(true) and is stored.
      if (newValue.isEmpty() && getDelegate().getColNames().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setColNames(newValue);
    }

    @Override
    public void setColNames(String... newValue) {
      // Arrays.asList returns a fixed-size list backed by the given array, so later writes to that
      // array show through the stored list.
      setColNames(Arrays.asList(newValue));
    }

    @Override
    public boolean isDeferrable() {
      return getDelegate().isDeferrable();
    }

    @Override
    public void setDeferrable(boolean newValue) {
      if (getDelegate().isDeferrable() == newValue) {
        return;
      }
      modifying(true);
      getDelegate().setDeferrable(newValue);
    }

    @Override
    public boolean isInitiallyDeferred() {
      return getDelegate().isInitiallyDeferred();
    }

    @Override
    public void setInitiallyDeferred(boolean newValue) {
      if (getDelegate().isInitiallyDeferred() == newValue) {
        return;
      }
      modifying(true);
      getDelegate().setInitiallyDeferred(newValue);
    }

    @Override
    public boolean isPrimary() {
      return getDelegate().isPrimary();
    }

    @Override
    public void setPrimary(boolean newValue) {
      if (getDelegate().isPrimary() == newValue) {
        return;
      }
      modifying(true);
      getDelegate().setPrimary(newValue);
    }

    @NotNull
    @Override
    public List<Long> getExclusionOperatorIds() {
      List<Long> exclusionOperatorIds = getDelegate().getExclusionOperatorIds();
      if (exclusionOperatorIds == null) {
        $$$reportNull$$$0(20);
      }
      return exclusionOperatorIds;
    }

    @Override
    public void setExclusionOperatorIds(@Nullable List<Long> newValue) {
      // Same rule as for column names: the call returns early only when both the new and the
      // stored lists are empty.
      if (newValue.isEmpty() && getDelegate().getExclusionOperatorIds().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setExclusionOperatorIds(newValue);
    }

    @Override
    public void setExclusionOperatorIds(Long... newValue) {
      setExclusionOperatorIds(Arrays.asList(newValue));
    }

    @NotNull
    @Override
    public List<String> getExclusionOperatorNames() {
      List<String> exclusionOperatorNames = getDelegate().getExclusionOperatorNames();
      if (exclusionOperatorNames == null) {
        $$$reportNull$$$0(21);
      }
      return exclusionOperatorNames;
    }

    @Override
    public void setExclusionOperatorNames(@Nullable List<String> newValue) {
      if (newValue.isEmpty() && getDelegate().getExclusionOperatorNames().isEmpty()) {
        return;
      }
      modifying(true);
      getDelegate().setExclusionOperatorNames(newValue);
    }

    @Override
    public void setExclusionOperatorNames(String... newValue) {
      setExclusionOperatorNames(Arrays.asList(newValue));
    }

    @Nullable
    @Override
    public BasicModIndex getUnderlyingIndex() {
      // The underlying index is found through the util. It is not read from the delegate's
      // underlying index name.
      return (BasicModIndex)GPlumGeneratedModelUtil.getUnderlyingIndex(this);
    }
  }

  /**
   * A foreign key of a local table. It mirrors Key: a leaf element that registers by object id and
   * keeps its parent family owned by a LocalTable.
   */
  static final class ForeignKey
    extends BaseRegularElement<GPlumForeignKey>
    implements GPlumForeignKey {

    @Override
    @NotNull
    public ObjectKind getKind() {
      ObjectKind return_ = ObjectKind.FOREIGN_KEY;
      if (return_ == null) {
        $$$reportNull$$$0(0);
      }
      return return_;
    }

    /**
     * Registration must follow super(), for the same reason as in Key: the parent family and the
     * delegate have to be set first.
     */
    private ForeignKey(@NotNull BaseFamily<ForeignKey> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      if (parentFamily == null) {
        $$$reportNull$$$0(1);
      }
      // make the new element findable by its object id
      ((Database)getDatabase()).registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    public @NotNull GPlumImplModel.LocalTable getParent() {
      // The owner of a foreign key's parent family is assumed to be a LocalTable. Any other owner
      // fails this cast.
      LocalTable localTable = (LocalTable)getParentFamily().owner;
      if (localTable == null) {
        $$$reportNull$$$0(2);
      }
      return localTable;
    }

    @Override
    @NotNull
    public BaseNamingIdentifyingFamily<ForeignKey> getParentFamily() {
      BaseNamingIdentifyingFamily<ForeignKey> familyOfItself = (BaseNamingIdentifyingFamily<ForeignKey>)super.getParentFamily();
      if (familyOfItself == null) {
        $$$reportNull$$$0(3);
      }
      return familyOfItself;
    }

    @NotNull
    @Override
    public BasicElement getDasParent() {
      GPlumLocalTable parent = getParent();
      if (parent == null) {
        $$$reportNull$$$0(4);
      }
      return parent;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      if (consumer == null) {
        $$$reportNull$$$0(5);
      }
      getDelegate().exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(6);
      }
      @SuppressWarnings("unchecked") DataExportImport<ForeignKey, GPlumForeignKey> comp = ((DataExportImport<ForeignKey, GPlumForeignKey>)getMetaObject());
      comp.dataDeserializer.accept(this, _properties);
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind requestedKind) {
      JBIterable<? extends BasicModElement> dbIterable = GPlumGeneratedModelUtil.getDasChildren((BasicModElement)this, requestedKind);
      if (dbIterable == null) {
        $$$reportNull$$$0(7);
      }
      return dbIterable;
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getChildren() {
      JBIterable<? extends BasicModElement> noChildren = JBIterable.empty();
      if (noChildren == null) {
        $$$reportNull$$$0(8);
      }
      return noChildren;
    }

    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      List<ObjectKind> emptyList = Collections.emptyList();
      if (emptyList == null) {
        $$$reportNull$$$0(9);
      }
      return emptyList;
    }

    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List<ModFamily<? extends BasicModElement>> emptyList = Collections.emptyList();
      if (emptyList == null) {
        $$$reportNull$$$0(10);
      }
      return emptyList;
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
    @NotNull
    public String identity() {
      String identity = identity(true);
      if (identity == null) {
        $$$reportNull$$$0(11);
      }
      return identity;
    }

    @Override
    public @NotNull Iterable<? extends BasicElement> getPredecessors() {
      // Unlike Key, the predecessors come from the BasicForeignKey overload.
      Iterable<? extends BasicElement> localColumns = GPlumGeneratedModelUtil.getPredecessors((BasicForeignKey)this);
      if (localColumns == null) {
        $$$reportNull$$$0(12);
      }
      return localColumns;
    }

    @Override
    public @NotNull boolean isElementSurrogate() {
      return GPlumGeneratedModelUtil.isElementSurrogate(this);
    }

    public @NotNull String calculateDisplayOrder() {
      // Unlike Key, the display order comes from the BasicColumniation overload.
      String customOrder = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicColumniation)this);
      if (customOrder == null) {
        $$$reportNull$$$0(13);
      }
      return customOrder;
    }

    public @NotNull String identity(boolean isForeignKey) {
      String customIdentity = GPlumGeneratedModelUtil.identity((BasicElement)this, isForeignKey);
      if (customIdentity == null) {
        $$$reportNull$$$0(14);
      }
      return customIdentity;
    }

    @NotNull
    public String getDisplayName() {
      String displayName = GPlumGeneratedModelUtil.getDisplayName(this);
      if (displayName == null) {
        $$$reportNull$$$0(15);
      }
      return displayName;
    }

    @Override
    public boolean isDisabled() {
      return GPlumGeneratedModelUtil.isDisabled(this);
    }

    @Override
    public void setDisabled(boolean value) {
      GPlumGeneratedModelUtil.setDisabled(this, value);
    }

    @Override
    public boolean isAutoCreated() {
      return GPlumGeneratedModelUtil.getAutoCreated(this);
    }

    @Override
    public BasicDatabase getDatabase() {
      // The database is reached through the parent table.
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    @Override
    public @Nullable GPlumSchema getSchema() {
    GPlumLocalTable table = getLocalTable()
                  ;
    return table != null ? table.getSchema() : null;
    }

    @Override
    public @Nullable BaseFamily<?> familyOf(@NotNull ObjectKind surrogateKey) {
    if (surrogateKey == null) {
      $$$reportNull$$$0(16);
    }
    // Always null, because a foreign key owns no families.
    return null;
  }
  }
}
