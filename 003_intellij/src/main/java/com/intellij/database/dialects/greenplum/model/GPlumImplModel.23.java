package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generated Greenplum model whose nested Light* classes hold element state in plain fields. Every
 * setter shown calls checkFrozen() before assigning, and string values pass through deduplicate so
 * equal strings can share one instance.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * Root element. Its flags share one byte, as the layout comment below describes.
   */
  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    /**
     * Holds a hash supplied from outside. It reads 0 until it is set.
     */
    private int myHashCode;

    // bit 2 - boolean flag, bits 0..1 - nullable enum
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;
      /**
       * Long.MIN_VALUE is the starting value until setObjectId stores a real id.
       */
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      @Nullable
      private String myOwner = null;

      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;

        @NotNull
        private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

        @Nullable
        private String myComment = null;

        private long myStateNumber = 0L;

        @Nullable
        private String myOwner = null;

        static final class LightExternalTable extends LightBaseRegularElement implements GPlumExternalTable {
        }

        /**
         * Foreign tables are reported as ObjectKind.VIRTUAL_TABLE. Parent, database and schema
         * lookups all return null. Every child family is the shared NullFamily.INSTANCE, which
         * matches hasChildren() returning false.
         */
        static final class LightForeignTable extends LightBaseRegularElement implements GPlumForeignTable {
          private int myHashCode;

          @Override
          @NotNull
          public ObjectKind getKind() {return ObjectKind.VIRTUAL_TABLE;}

          @Override
          @Nullable
          public Schema getParent() {return null;}

          @Override
          @Nullable
          public ModNamingIdentifyingFamily<GPlumForeignTable> getParentFamily() {return null;}

          @Override
          public BasicDatabase getDatabase() {return null;}

          @Override
          public GPlumSchema getSchema() {return null;}

          @Override
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            // Arrays.asList returns a fixed-size list, so callers cannot add or remove kinds. A
            // new list is built on each call.
            return Arrays.asList(ObjectKind.CHECK, ObjectKind.COLUMN, ObjectKind.RULE, ObjectKind.TRIGGER);
          }

          @Override
          @NotNull
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {return Collections.emptyList();}

          /**
           * This only stores a hash computed elsewhere. getStoredHashCode returns 0 until it is
           * called.
           */
          protected void setStoredHashCode(int hashCode) {myHashCode = hashCode;}

          public int getStoredHashCode() {return myHashCode;}

          @Override
          @NotNull
          public ModFamily<BasicModIndex> getIndices() {return (ModFamily)NullFamily.INSTANCE;}

          @Override
          @NotNull
          public ModNamingFamily<BasicModKey> getKeys() {return (ModNamingFamily)NullFamily.INSTANCE;}

          @Override
          @NotNull
          public ModNamingFamily<BasicModForeignKey> getForeignKeys() {return (ModNamingFamily)NullFamily.INSTANCE;}

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<GPlumCheck> getChecks() {return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;}

          @Override
          @NotNull
          public ModPositioningNamingFamily<GPlumForeignTableColumn> getColumns() {return (ModPositioningNamingFamily)NullFamily.INSTANCE;}

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<GPlumRule> getRules() {return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;}

          @Override
          @NotNull
          public ModNamingIdentifyingFamily<GPlumTrigger> getTriggers() {return (ModNamingIdentifyingFamily)NullFamily.INSTANCE;}

          @Override
          @Nullable
          public String getRealName() {return GPlumGeneratedModelUtil.getRealName(this);}

          @Override
          @Nullable
          public String getNaturalName() {return GPlumGeneratedModelUtil.getNaturalName(this);}

          /**
           * The no-argument form always includes surrogate names, which is identity(true).
           */
          @Override
          @NotNull
          public String identity() {return identity(true);}

          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {return GPlumGeneratedModelUtil.isElementSurrogate(this);}

          @NotNull
          public String calculateDisplayOrder() {return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);}

          @Override
          @NotNull
          public String identity(boolean includingSurrogate) {
            return GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
          }

          @NotNull
          public String getDisplayName() {return GPlumGeneratedModelUtil.getDisplayName(this);}

          @Override
          public boolean isAutoCreated() {return GPlumGeneratedModelUtil.getAutoCreated(this);}

          // bit flags:
          // 7 - isNameSurrogate
          // 6 - isNameScripted
          // 5 - isNameQuoted
          // 4 - isOutdated
          // 3 - isTemporary
          // 2 - isFaceless
          // 1 - isSystem
          // 0 - isDistributedRandomly
          private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128)
                                          | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
                                          | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
                                          | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
                                          | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                                          | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                          | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
                                          | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));
          /**
           * Long.MIN_VALUE is the starting value until setObjectId stores a real id.
           */
          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {return myObjectId;}

          @Override
          public void setObjectId(long objectId)
          {
            // checkFrozen runs before the assignment, so if it throws, the old id is kept. The
            // same order holds in every setter below.
            checkFrozen();
            myObjectId = objectId;
          }

          @NotNull
          private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);

          @NotNull
          @Override
          public String getName() {return myName;}

          @Override
          public void setName(@NotNull String name)
          {
            checkFrozen();
            // Names are always stored deduplicated, including the initial NO_NAME.
            myName = GPlumImplModel.deduplicate(name);
          }

          @Override
          public boolean isNameSurrogate() {return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));}

          @Override
          public void setNameSurrogate(boolean nameSurrogate)
          {
            checkFrozen();
            // The (byte) cast narrows the combined value. When bit 7 is set, the field holds -128
            // or less as a Java byte, so read it only through a mask.
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 7, 128);
          }

          @Override
          public boolean isNameScripted() {return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));}

          @Override
          public void setNameScripted(boolean nameScripted)
          {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 6, 64);
          }

          @Override
          public boolean isNameQuoted() {return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));}

          @Override
          public void setNameQuoted(boolean nameQuoted)
          {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 5, 32);
          }

          @Nullable
          private String myComment = null;

          @Override
          @Nullable
          public String getComment() {return myComment;}

          @Override
          public void setComment(@Nullable String comment)
          {
            checkFrozen();
            // Null is allowed and kept as null. Non-null comments are deduplicated.
            myComment = GPlumImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));}

          @Override
          public void setOutdated(boolean outdated)
          {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 4, 16);
          }

          @Nullable
          private String myServer = null;

          @Override
          @Nullable
          public String getServer() {return myServer;}

          @Override
          public void setServer(@Nullable String server)
          {
            checkFrozen();
            // The server name follows the same rule as the comment: null stays null, and other
            // values are deduplicated.
            myServer = GPlumImplModel.deduplicateNullable(server);
          }

          @NotNull
          private List<String> myOptions = GPlumImplModel.immutable(Collections.emptyList());

          @Override
          @NotNull
          public List<String> getOptions() {return myOptions;}

          @Override
          public void setOptions(@Nullable List<String> options)
          {
            checkFrozen();
            // All option lists are stored through immutable(), including the list that the varargs
            // overload builds.
            myOptions = GPlumImplModel.immutable(options);
          }

          /**
           * Arrays.asList is a view over the varargs array. Calling with no arguments stores an
           * empty list.
           */
          @Override
          public void setOptions(String... options) {setOptions(Arrays.asList(options));}

          /**
           * Ancestor ids are kept in a List, so order and duplicates are preserved. Successor ids
           * use a Set instead.
           */
          @NotNull
          private List<Long> myAncestorIds = GPlumImplModel.immutable(Collections.emptyList());

          @Override
          @NotNull
          public List<Long> getAncestorIds() {return myAncestorIds;}

          @Override
          public void setAncestorIds(@Nullable List<Long> ancestorIds)
          {
            checkFrozen();
            myAncestorIds = GPlumImplModel.immutable(ancestorIds);
          }

          /**
           * The ids are boxed Longs, so individual elements can be null.
           */
          @Override
          public void setAncestorIds(Long... ancestorIds) {setAncestorIds(Arrays.asList(ancestorIds));}

          /**
           * Successor ids are a Set, so duplicates collapse. This differs from the List used for
           * ancestor ids.
           */
          @NotNull
          private Set<Long> mySuccessorIds = GPlumImplModel.immutable(Collections.emptySet());

          @Override
          @NotNull
          public Set<Long> getSuccessorIds() {return mySuccessorIds;}

          @Override
          public void setSuccessorIds(@Nullable Set<Long> successorIds)
          {
            checkFrozen();
            mySuccessorIds = GPlumImplModel.immutable(successorIds);
          }

          @Override
          public boolean isTemporary() {return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));}

          @Override
          public void setTemporary(boolean temporary)
          {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(temporary), 3, 8);
          }

          @Nullable
          private String myOwner = null;

          @Override
          public @Nullable String getOwner() {return myOwner;}

          @Override
          public void setOwner(@Nullable String owner)
          {
            checkFrozen();
            myOwner = GPlumImplModel.deduplicateNullable(owner);
          }

          @Override
          public boolean isFaceless() {return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));}

          @Override
          public void setFaceless(boolean faceless)
          {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 2, 4);
          }

          @Override
          public boolean isSystem() {return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));}

          @Override
          public void setSystem(boolean system)
          {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(system), 1, 2);
          }

          /**
           * The state number starts at 0 and changes only through setStateNumber.
           */
          private long myStateNumber = 0L;

          @Override
          public long getStateNumber() {return myStateNumber;}

          @Override
          public void setStateNumber(long stateNumber)
          {
            checkFrozen();
            myStateNumber = stateNumber;
          }

          @NotNull
          private List<Integer> myDistributionKeys = GPlumImplModel.immutable(Collections.emptyList());

          @Override
          @NotNull
          public List<Integer> getDistributionKeys() {return myDistributionKeys;}

          @Override
          public void setDistributionKeys(@Nullable List<Integer> distributionKeys)
          {
            checkFrozen();
            myDistributionKeys = GPlumImplModel.immutable(distributionKeys);
          }

          /**
           * A no-argument call stores an empty key list.
           */
          @Override
          public void setDistributionKeys(Integer... distributionKeys) {setDistributionKeys(Arrays.asList(distributionKeys));}

          @Override
          public boolean isDistributedRandomly() {return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));}

          @Override
          public void setDistributedRandomly(boolean distributedRandomly)
          {
            checkFrozen();
            // Bit 0 is the lowest bit, with mask 1. It is the only flag that changes the byte's
            // value by exactly 1.
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(distributedRandomly), 0, 1);
          }

          /**
           * This is always false because every child family of this element is
           * NullFamily.INSTANCE.
           */
          public boolean hasChildren() {return false;}
        }
      }
    }
  }
}
