package com.intellij.database.dialects.postgres.model;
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

final class PgImplModel extends BaseModel implements PgModel {

  /**
   * A Postgres key held in the model. Its parent is always the LocalTable that owns its family,
   * and each property lives in the PgKey delegate. Setters return early when the value is
   * unchanged. Otherwise they call modifying(true) before writing, so unchanged writes never mark
   * the model dirty.
   */
  static final class Key extends BaseModel.BaseRegularElement<PgKey> implements PgKey {
    @Override
    @NotNull
    public ObjectKind getKind() {
      ObjectKind key = ObjectKind.KEY;
      ObjectKind objectKind = key;
      if (objectKind == null) {
        $$$reportNull$$$0(0);
      }
      return objectKind;
    }

    /**
     * The element registers itself under its delegate's object id as soon as it is built. This
     * lookup goes through getParent, so the parent family passed to super must already have an
     * owning table.
     */
    private Key(@NotNull BaseModel.BaseFamily<Key> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      Database database = (Database)getDatabase();
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public LocalTable getParent() {
      LocalTable owner = (LocalTable)getParentFamily().owner;
      LocalTable owner1 = owner;
      if (owner1 == null) {
        $$$reportNull$$$0(2);
      }
      return owner1;
    }

    @Override
    @NotNull
    public BaseModel.BaseNamingIdentifyingFamily<Key> getParentFamily() {
      BaseModel.BaseNamingIdentifyingFamily thisFamily = (BaseModel.BaseNamingIdentifyingFamily) super.getParentFamily();
      BaseModel.BaseNamingIdentifyingFamily thisFamily1 = thisFamily;
      if (thisFamily1 == null) {
        $$$reportNull$$$0(3);
      }
      return thisFamily1;
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      LocalTable parent = getParent();
      LocalTable parent1 = parent;
      if (parent1 == null) {
        $$$reportNull$$$0(4);
      }
      return parent1;
    }

    /**
     * Export is delegated entirely, so only the delegate's properties are written.
     */
    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      if (consumer == null) {
        $$$reportNull$$$0(5);
      }
      ((PgKey)getDelegate()).exportProperties(consumer);
    }

    /**
     * Properties are applied through the meta object's deserializer, not through the setters of
     * this class.
     */
    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(6);
      }
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      JBIterable<? extends BasicModElement> children = PgGeneratedModelUtil.getDasChildren((BasicModElement) this, kind);
      if (children == null) {
        $$$reportNull$$$0(7);
      }
      return children;
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getChildren() {
      JBIterable empty = JBIterable.empty();
      JBIterable iterable = empty;
      if (iterable == null) {
        $$$reportNull$$$0(8);
      }
      return iterable;
    }

    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      List emptyList = Collections.emptyList();
      List list = emptyList;
      if (list == null) {
        $$$reportNull$$$0(9);
      }
      return list;
    }

    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List empty = Collections.emptyList();
      List list = empty;
      if (list == null) {
        $$$reportNull$$$0(10);
      }
      return list;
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

    /**
     * The plain identity includes the surrogate part, the same as identity(true).
     */
    @Override
    @NotNull
    public String identity() {
      String identity = identity(true);
      String s = identity;
      if (s == null) {
        $$$reportNull$$$0(11);
      }
      return s;
    }

    /**
     * The cast selects the BasicColumniation overload of getPredecessors.
     */
    @Override
    @NotNull
    public Iterable<? extends BasicElement> getPredecessors() {
      Iterable predecessors = PgGeneratedModelUtil.getPredecessors((BasicColumniation) this);
      Iterable iterable = predecessors;
      if (iterable == null) {
        $$$reportNull$$$0(12);
      }
      return iterable;
    }

    @Override
    @NotNull
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    /**
     * The cast selects the BasicKey overload. ForeignKey uses the BasicColumniation overload
     * instead.
     */
    @NotNull
    public String calculateDisplayOrder() {
      String calculateDisplayOrder = PgGeneratedModelUtil.calculateDisplayOrder((BasicKey) this);
      String s = calculateDisplayOrder;
      if (s == null) {
        $$$reportNull$$$0(13);
      }
      return s;
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      String identity = PgGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
      String s = identity;
      if (s == null) {
        $$$reportNull$$$0(14);
      }
      return s;
    }

    @NotNull
    public String getDisplayName() {
      String displayName = PgGeneratedModelUtil.getDisplayName(this);
      String s = displayName;
      if (s == null) {
        $$$reportNull$$$0(15);
      }
      return s;
    }

    @Override
    public boolean isDisabled() {
      return PgGeneratedModelUtil.isDisabled(this);
    }

    @Override
    public void setDisabled(boolean disabled) {
      PgGeneratedModelUtil.setDisabled(this, disabled);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * The database is reached through the owning table, not stored on the key.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * The schema comes from the local table. It is null when there is no local table.
     */
    @Nullable
    @Override
    public PgSchema getSchema() {
      PgLocalTable localTable = getLocalTable();
      PgLocalTable df = localTable;
      return df != null ? df.getSchema() : null;
    }

    /**
     * Keys have no child families, matching the empty getChildren, getFamilies and hasChildren.
     * Every kind therefore yields null, but a null kind is still rejected.
     */
    @Nullable
    @Override
    public BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == null) {
        $$$reportNull$$$0(16);
      }
      return null;
    }

    @Override
    public long getObjectId() {
      return ((PgKey)getDelegate()).getObjectId();
    }

    /**
     * Changing the id must keep the database's id registry in step. The old id is unregistered
     * before the delegate takes the new one, and the new id is registered after, because
     * getObjectId reads the delegate. Swapping the order would unregister or register the wrong
     * id.
     */
    @Override
    public void setObjectId(long objectId) {
      if (((PgKey)getDelegate()).getObjectId() == objectId) return;
      // The element is marked modified before the delegate changes and before the registry is
      // touched. An id equal to the current one returns earlier and leaves the element unmodified.
      modifying(true);
      Database database = (Database)getDatabase();
      database.unregisterIdentifiedElement(getObjectId());
      ((PgKey)getDelegate()).setObjectId(objectId);
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public String getName() {
      String name = ((PgKey)getDelegate()).getName();
      String s = name;
      if (s == null) {
        $$$reportNull$$$0(17);
      }
      return s;
    }

    /**
     * A rename only proceeds when the delegate's name actually differs. The old name is read
     * before the delegate is overwritten so handleRename receives both the previous and the
     * current name.
     */
    @Override
    public void setName(@NotNull String name) {
      if (name == null) {
        $$$reportNull$$$0(18);
      }
      // This compares against the delegate's current name. getName below returns the same value
      // before the write.
      if (((PgKey)getDelegate()).getName().equals(name)) return;
      modifying(true);
      String oldName = getName();
      ((PgKey)getDelegate()).setName(name);
      PgGeneratedModelUtil.handleRename(this, oldName);
    }

    @Override
    public boolean isNameSurrogate() {
      return ((PgKey)getDelegate()).isNameSurrogate();
    }

    @Override
    public void setNameSurrogate(boolean nameSurrogate) {
      // Flags follow the usual setter rule: no change, no modification mark.
      if (((PgKey)getDelegate()).isNameSurrogate() == nameSurrogate) return;
      modifying(true);
      ((PgKey)getDelegate()).setNameSurrogate(nameSurrogate);
    }

    @Override
    public boolean isNameScripted() {
      return ((PgKey)getDelegate()).isNameScripted();
    }

    @Override
    public void setNameScripted(boolean nameScripted) {
      if (((PgKey)getDelegate()).isNameScripted() == nameScripted) return;
      modifying(true);
      ((PgKey)getDelegate()).setNameScripted(nameScripted);
    }

    @Override
    public boolean isNameQuoted() {
      return ((PgKey)getDelegate()).isNameQuoted();
    }

    @Override
    public void setNameQuoted(boolean nameQuoted) {
      if (((PgKey)getDelegate()).isNameQuoted() == nameQuoted) return;
      modifying(true);
      ((PgKey)getDelegate()).setNameQuoted(nameQuoted);
    }

    @Override
    @Nullable
    public String getComment() {
      return ((PgKey)getDelegate()).getComment();
    }

    /**
     * The comment may be null on either side, so the comparison uses eq.
     */
    @Override
    public void setComment(@Nullable String comment) {
      if (eq(((PgKey)getDelegate()).getComment(), comment)) return;
      modifying(true);
      ((PgKey)getDelegate()).setComment(comment);
    }

    @Override
    public boolean isOutdated() {
      return ((PgKey)getDelegate()).isOutdated();
    }

    @Override
    public void setOutdated(boolean outdated) {
      if (((PgKey)getDelegate()).isOutdated() == outdated) return;
      modifying(true);
      ((PgKey)getDelegate()).setOutdated(outdated);
    }

    /**
     * The state number is stored like any other property. Setting the same number does not mark
     * the element modified.
     */
    @Override
    public long getStateNumber() {
      return ((PgKey)getDelegate()).getStateNumber();
    }

    @Override
    public void setStateNumber(long stateNumber) {
      if (((PgKey)getDelegate()).getStateNumber() == stateNumber) return;
      modifying(true);
      ((PgKey)getDelegate()).setStateNumber(stateNumber);
    }

    @Override
    @NotNull
    public List<String> getColNames() {
      List colNames = ((PgKey)getDelegate()).getColNames();
      List list = colNames;
      if (list == null) {
        $$$reportNull$$$0(19);
      }
      return list;
    }

    /**
     * The early return only covers the case where both the new and the current lists are empty.
     * Two equal non-empty lists still mark the element modified and are written through again.
     */
    @Override
    public void setColNames(@Nullable List<String> colNames) {
      if (colNames.isEmpty() && ((PgKey)getDelegate()).getColNames().isEmpty()) return;
      modifying(true);
      ((PgKey)getDelegate()).setColNames(colNames);
    }

    /**
     * The varargs form wraps the array in a fixed-size list backed by it. With no arguments the
     * list is empty, which is a no-op when the key already has no columns.
     */
    @Override
    public void setColNames(String... colNames) {
      setColNames(Arrays.asList(colNames));
    }

    @Override
    public boolean isDeferrable() {
      return ((PgKey)getDelegate()).isDeferrable();
    }

    @Override
    public void setDeferrable(boolean deferrable) {
      if (((PgKey)getDelegate()).isDeferrable() == deferrable) return;
      modifying(true);
      ((PgKey)getDelegate()).setDeferrable(deferrable);
    }

    @Override
    public boolean isInitiallyDeferred() {
      return ((PgKey)getDelegate()).isInitiallyDeferred();
    }

    @Override
    public void setInitiallyDeferred(boolean initiallyDeferred) {
      if (((PgKey)getDelegate()).isInitiallyDeferred() == initiallyDeferred) return;
      modifying(true);
      ((PgKey)getDelegate()).setInitiallyDeferred(initiallyDeferred);
    }

    /**
     * Primary is only a flag on the delegate. Nothing here updates other keys of the same table.
     */
    @Override
    public boolean isPrimary() {
      return ((PgKey)getDelegate()).isPrimary();
    }

    @Override
    public void setPrimary(boolean primary) {
      if (((PgKey)getDelegate()).isPrimary() == primary) return;
      modifying(true);
      ((PgKey)getDelegate()).setPrimary(primary);
    }

    @Override
    @NotNull
    public List<Long> getExclusionOperatorIds() {
      List exclusionOperatorIds = ((PgKey)getDelegate()).getExclusionOperatorIds();
      List list = exclusionOperatorIds;
      if (list == null) {
        $$$reportNull$$$0(20);
      }
      return list;
    }

    /**
     * This follows the same rule as setColNames: only two empty lists skip the write. Any other
     * call marks the element modified.
     */
    @Override
    public void setExclusionOperatorIds(@Nullable List<Long> exclusionOperatorIds) {
      if (exclusionOperatorIds.isEmpty() && ((PgKey)getDelegate()).getExclusionOperatorIds().isEmpty()) return;
      modifying(true);
      ((PgKey)getDelegate()).setExclusionOperatorIds(exclusionOperatorIds);
    }

    @Override
    public void setExclusionOperatorIds(Long... exclusionOperatorIds) {
      setExclusionOperatorIds(Arrays.asList(exclusionOperatorIds));
    }

    @Override
    @NotNull
    public List<String> getExclusionOperatorNames() {
      List exclusionOperatorNames = ((PgKey)getDelegate()).getExclusionOperatorNames();
      List list = exclusionOperatorNames;
      if (list == null) {
        $$$reportNull$$$0(21);
      }
      return list;
    }

    /**
     * This follows the same rule as setColNames: only two empty lists skip the write.
     */
    @Override
    public void setExclusionOperatorNames(@Nullable List<String> exclusionOperatorNames) {
      if (exclusionOperatorNames.isEmpty() && ((PgKey)getDelegate()).getExclusionOperatorNames().isEmpty()) return;
      modifying(true);
      ((PgKey)getDelegate()).setExclusionOperatorNames(exclusionOperatorNames);
    }

    @Override
    public void setExclusionOperatorNames(String... exclusionOperatorNames) {
      setExclusionOperatorNames(Arrays.asList(exclusionOperatorNames));
    }

    @Override
    @Nullable
    public String getUnderlyingIndexName() {
      return ((PgKey)getDelegate()).getUnderlyingIndexName();
    }

    @Override
    public void setUnderlyingIndexName(@Nullable String underlyingIndexName) {
      if (eq(((PgKey)getDelegate()).getUnderlyingIndexName(), underlyingIndexName)) return;
      modifying(true);
      ((PgKey)getDelegate()).setUnderlyingIndexName(underlyingIndexName);
    }

    /**
     * The index is resolved through the util, presumably from underlyingIndexName. It may be null.
     */
    @Override
    @Nullable
    public BasicModIndex getUnderlyingIndex() {
      BasicModIndex underlyingIndex = (BasicModIndex) PgGeneratedModelUtil.getUnderlyingIndex(this);
      return underlyingIndex;
    }

    private static void $$$reportNull$$$0(int i) {
      String s;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
          s = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
          break;
        default:
          s = "@NotNull method %s.%s must not return null";
          break;
      }
      int size;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
          size = 3;
          break;
        default:
          size = 2;
          break;
      }
      Object[] args = new Object[size];
      switch (i) {
        case 1:
          args[0] = "parentFamily";
          break;
        case 5:
          args[0] = "consumer";
          break;
        case 6:
          args[0] = "_properties";
          break;
        case 16:
          args[0] = "kind";
          break;
        case 18:
          args[0] = "name";
          break;
        default:
          args[0] = "com/intellij/database/dialects/postgres/model/PgImplModel$Key";
          break;
      }
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
          args[1] = "com/intellij/database/dialects/postgres/model/PgImplModel$Key";
          break;
        case 2:
          args[1] = "getParent";
          break;
        case 3:
          args[1] = "getParentFamily";
          break;
        case 4:
          args[1] = "getDasParent";
          break;
        case 7:
          args[1] = "getDasChildren";
          break;
        case 8:
          args[1] = "getChildren";
          break;
        case 9:
          args[1] = "getFamilyKinds";
          break;
        case 10:
          args[1] = "getFamilies";
          break;
        case 11:
        case 14:
          args[1] = "identity";
          break;
        case 12:
          args[1] = "getPredecessors";
          break;
        case 13:
          args[1] = "calculateDisplayOrder";
          break;
        case 15:
          args[1] = "getDisplayName";
          break;
        case 17:
          args[1] = "getName";
          break;
        case 19:
          args[1] = "getColNames";
          break;
        case 20:
          args[1] = "getExclusionOperatorIds";
          break;
        case 21:
          args[1] = "getExclusionOperatorNames";
          break;
        // Index 0, the getKind check, falls through to this default.
        default:
          args[1] = "getKind";
          break;
      }
      switch (i) {
        case 1:
          args[2] = "<init>";
          break;
        case 5:
          args[2] = "exportProperties";
          break;
        case 6:
          args[2] = "importProperties";
          break;
        case 16:
          args[2] = "familyOf";
          break;
        case 18:
          args[2] = "setName";
          break;
        default:
          break;
      }
      String message = String.format(s, args);
      RuntimeException e;
      switch (i) {
        case 1:
        case 5:
        case 6:
        case 16:
        case 18:
          e = new IllegalArgumentException(message);
          break;
        default:
          e = new IllegalStateException(message);
          break;
      }
      throw e;
    }
  }

  /**
   * A Postgres foreign key in the model. Like Key, its parent is always the LocalTable owning its
   * family, and its object id comes from the PgForeignKey delegate.
   */
  static final class ForeignKey extends BaseModel.BaseRegularElement<PgForeignKey> implements PgForeignKey {
    @Override
    @NotNull
    public ObjectKind getKind() {
      ObjectKind foreignKey = ObjectKind.FOREIGN_KEY;
      ObjectKind objectKind = foreignKey;
      if (objectKind == null) {
        $$$reportNull$$$0(0);
      }
      return objectKind;
    }

    /**
     * This registers under the delegate's object id, the same as Key's constructor. The parent
     * family must already have an owner for getDatabase to resolve.
     */
    private ForeignKey(@NotNull BaseModel.BaseFamily<ForeignKey> parentFamily, @Nullable BasicDataObject delegate) {
      super(parentFamily, delegate);
      Database database = (Database)getDatabase();
      database.registerIdentifiedElement(getObjectId(), this);
    }

    @Override
    @NotNull
    public LocalTable getParent() {
      LocalTable owner = (LocalTable)getParentFamily().owner;
      LocalTable owner1 = owner;
      if (owner1 == null) {
        $$$reportNull$$$0(2);
      }
      return owner1;
    }

    @Override
    @NotNull
    public BaseModel.BaseNamingIdentifyingFamily<ForeignKey> getParentFamily() {
      BaseModel.BaseNamingIdentifyingFamily thisFamily = (BaseModel.BaseNamingIdentifyingFamily) super.getParentFamily();
      BaseModel.BaseNamingIdentifyingFamily thisFamily1 = thisFamily;
      if (thisFamily1 == null) {
        $$$reportNull$$$0(3);
      }
      return thisFamily1;
    }

    @Override
    @NotNull
    public BasicElement getDasParent() {
      LocalTable parent = getParent();
      LocalTable parent1 = parent;
      if (parent1 == null) {
        $$$reportNull$$$0(4);
      }
      return parent1;
    }

    @Override
    public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
      if (consumer == null) {
        $$$reportNull$$$0(5);
      }
      ((PgForeignKey)getDelegate()).exportProperties(consumer);
    }

    @Override
    public void importProperties(@NotNull Map<String, String> _properties) {
      if (_properties == null) {
        $$$reportNull$$$0(6);
      }
      getMetaObject().dataDeserializer.accept(this, _properties);
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getDasChildren(@Nullable ObjectKind kind) {
      JBIterable<? extends BasicModElement> children = PgGeneratedModelUtil.getDasChildren((BasicModElement) this, kind);
      if (children == null) {
        $$$reportNull$$$0(7);
      }
      return children;
    }

    @Override
    @NotNull
    public JBIterable<? extends BasicModElement> getChildren() {
      JBIterable empty = JBIterable.empty();
      JBIterable iterable = empty;
      if (iterable == null) {
        $$$reportNull$$$0(8);
      }
      return iterable;
    }

    @Override
    @NotNull
    public List<ObjectKind> getFamilyKinds() {
      List emptyList = Collections.emptyList();
      List list = emptyList;
      if (list == null) {
        $$$reportNull$$$0(9);
      }
      return list;
    }

    @Override
    @NotNull
    public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
      List empty = Collections.emptyList();
      List list = empty;
      if (list == null) {
        $$$reportNull$$$0(10);
      }
      return list;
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

    /**
     * The plain identity includes the surrogate part.
     */
    @Override
    @NotNull
    public String identity() {
      String identity = identity(true);
      String s = identity;
      if (s == null) {
        $$$reportNull$$$0(11);
      }
      return s;
    }

    /**
     * The cast selects the BasicForeignKey overload, so predecessors are computed differently from
     * a plain key.
     */
    @Override
    @NotNull
    public Iterable<? extends BasicElement> getPredecessors() {
      Iterable predecessors = PgGeneratedModelUtil.getPredecessors((BasicForeignKey) this);
      Iterable iterable = predecessors;
      if (iterable == null) {
        $$$reportNull$$$0(12);
      }
      return iterable;
    }

    @Override
    @NotNull
    public boolean isElementSurrogate() {
      return PgGeneratedModelUtil.isElementSurrogate(this);
    }

    /**
     * The cast selects the BasicColumniation overload, unlike Key, which uses BasicKey.
     */
    @NotNull
    public String calculateDisplayOrder() {
      String calculateDisplayOrder = PgGeneratedModelUtil.calculateDisplayOrder((BasicColumniation) this);
      String s = calculateDisplayOrder;
      if (s == null) {
        $$$reportNull$$$0(13);
      }
      return s;
    }

    @NotNull
    public String identity(boolean includingSurrogate) {
      String identity = PgGeneratedModelUtil.identity((BasicElement) this, includingSurrogate);
      String s = identity;
      if (s == null) {
        $$$reportNull$$$0(14);
      }
      return s;
    }

    @NotNull
    public String getDisplayName() {
      String displayName = PgGeneratedModelUtil.getDisplayName(this);
      String s = displayName;
      if (s == null) {
        $$$reportNull$$$0(15);
      }
      return s;
    }

    @Override
    public boolean isDisabled() {
      return PgGeneratedModelUtil.isDisabled(this);
    }

    @Override
    public void setDisabled(boolean disabled) {
      PgGeneratedModelUtil.setDisabled(this, disabled);
    }

    @Override
    public boolean isAutoCreated() {
      return PgGeneratedModelUtil.getAutoCreated(this);
    }

    /**
     * The database is reached through the owning table.
     */
    @Override
    public BasicDatabase getDatabase() {
      BasicElement parent = getParent();
      return parent != null ? parent.getDatabase() : null;
    }

    /**
     * The schema comes from the local table. It is null when there is no local table.
     */
    @Nullable
    @Override
    public PgSchema getSchema() {
      PgLocalTable localTable = getLocalTable();
      PgLocalTable df = localTable;
      return df != null ? df.getSchema() : null;
    }

    /**
     * Foreign keys have no child families, so any kind yields null.
     */
    @Nullable
    @Override
    public BaseModel.BaseFamily<?> familyOf(@NotNull ObjectKind kind) {
      if (kind == null) {
        $$$reportNull$$$0(16);
      }
      return null;
    }

    /**
     * The id is read from the delegate each time. The registration done in the constructor used
     * this same value.
     */
    @Override
    public long getObjectId() {
      return ((PgForeignKey)getDelegate()).getObjectId();
    }
  }
}
