package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.dialects.greenplum.model.properties.GPlumExternalTableFormat;
import com.intellij.database.dialects.greenplum.model.properties.GPlumExternalTableRejectLimitType;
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
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {
    private int myHashCode;
    /**
     * The root packs two values into one byte: bit 2 (mask 4) holds a boolean that starts false,
     * and bits 0-1 (mask 3) hold a nullable enum that starts null. That enum's compact value, null
     * included, must fit in 0..3.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;
      /**
       * The object id starts at Long.MIN_VALUE rather than 0, as it does for the schema and the
       * external table.
       */
      private long myObjectId = Long.MIN_VALUE;
      private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);
      private @Nullable String myComment = null;
      private @Nullable String myOwner = null;

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;
        private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);
        private @Nullable String myComment = null;
        /**
         * The schema's state number starts at 0, like the external table's.
         */
        private long myStateNumber = 0L;
        private @Nullable String myOwner = null;

        static final class LightExternalTable extends BaseModel.LightBaseRegularElement implements GPlumExternalTable {
          private int myHashCode;
          /**
           * This is the slot for a stored hash code. It starts at 0 and changes only through
           * setStoredHashCode.
           */
          public int getStoredHashCode() { return myHashCode; }
          protected void setStoredHashCode(int hc) { myHashCode = hc; }
          /**
           * All flags and both enums of this table share this one short: bits 12 down to 4 hold
           * one boolean each (mask = 1 << shift, e.g. shift 12 -> 4096), bit 3 (mask 8) holds the
           * reject limit type, and bits 0-2 (mask 7) hold the format. Bits 13-15 are free. The
           * format's compact value must fit in 0..7 and the reject limit type's in 0..1, or it
           * would spill into the neighbouring field. A new property needs a shift and mask that
           * overlap none of these. The defaults are all booleans false, format TEXT and reject
           * limit type ROWS.
           */
          private short _compact0 = (short)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 12, 4096) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 11, 2048) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 10, 1024) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 9, 512) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32) | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16) | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(GPlumExternalTableRejectLimitType.ROWS), 3, 8) | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(GPlumExternalTableFormat.TEXT), 0, 7));
          /**
           * This element is not linked into a tree: parent, parent family, database and schema are
           * all reported as null.
           */
          @Override
          public @Nullable Schema getParent() {
            return null;
          }
          @Override
          public @Nullable ModNamingIdentifyingFamily<GPlumExternalTable> getParentFamily() {
            return null;
          }
          @Override
          public BasicDatabase getDatabase() {
            return null;
          }
          @Override
          public GPlumSchema getSchema() {
            return null;
          }
          @Override
          public @NotNull List<ObjectKind> getFamilyKinds() {
            // These four kinds are listed even though getFamilies is empty and every family getter
            // below returns the shared NullFamily. Callers that walk kinds must cope with families
            // that hold nothing.
            List<ObjectKind> kinds = Arrays.asList(ObjectKind.CHECK, ObjectKind.COLUMN, ObjectKind.RULE, ObjectKind.TRIGGER);
            if (kinds == null) {
              $$$reportNull$$$0(1);
            }
            return kinds;
          }
          @Override
          public @NotNull ModPositioningNamingFamily<GPlumExternalTableColumn> getColumns() {
            // Every family getter hands out the same NullFamily instance through a raw cast.
            // Nothing is allocated per element, and hasChildren stays false to match.
            BaseModel.NullFamily family = BaseModel.NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(7);
            }
            return (ModPositioningNamingFamily)family;
          }
          @Override
          public @NotNull ModNamingIdentifyingFamily<GPlumTrigger> getTriggers() {
            BaseModel.NullFamily family = BaseModel.NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(9);
            }
            return (ModNamingIdentifyingFamily)family;
          }
          @Override
          public @NotNull ModNamingIdentifyingFamily<GPlumCheck> getChecks() {
            BaseModel.NullFamily family = BaseModel.NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(6);
            }
            return (ModNamingIdentifyingFamily)family;
          }
          @Override
          public @NotNull ModNamingFamily<BasicModKey> getKeys() {
            BaseModel.NullFamily family = BaseModel.NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(4);
            }
            return (ModNamingFamily)family;
          }
          @Override
          public @NotNull ModNamingFamily<BasicModForeignKey> getForeignKeys() {
            BaseModel.NullFamily family = BaseModel.NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(5);
            }
            return (ModNamingFamily)family;
          }
          @Override
          public @NotNull ModFamily<BasicModIndex> getIndices() {
            BaseModel.NullFamily family = BaseModel.NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(3);
            }
            return (ModFamily)family;
          }
          @Override
          public @NotNull ModNamingIdentifyingFamily<GPlumRule> getRules() {
            BaseModel.NullFamily family = BaseModel.NullFamily.INSTANCE;
            if (family == null) {
              $$$reportNull$$$0(8);
            }
            return (ModNamingIdentifyingFamily)family;
          }

          public boolean hasChildren() { return false; }

          private long myObjectId = Long.MIN_VALUE;
          @Override
          public long getObjectId() { return myObjectId; }
          @Override
          public void setObjectId(long id) {
            // Every setter calls checkFrozen before it assigns, so a frozen element is left
            // unchanged by a rejected write.
            checkFrozen();
            myObjectId = id;
          }
          private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);
          @Override
          public @NotNull String getName() {
            String name = myName;
            if (name == null) {
              $$$reportNull$$$0(15);
            }
            return name;
          }
          @Override
          public void setName(@NotNull String name) {
            // The null report comes before checkFrozen, so a null name is reported even on a
            // frozen element.
            if (name == null) {
              $$$reportNull$$$0(16);
            }
            checkFrozen();
            // The name is stored through deduplicate, as the field's initial NO_NAME is.
            myName = deduplicate(name);
          }
          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 12, 4096));
          }
          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // The result is cast back to short, so the mask must stay within bits 0-15. Only bit
            // 12 changes; every other packed value keeps its bits.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 12, 4096);
          }
          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 11, 2048));
          }
          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 11, 2048);
          }
          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 10, 1024));
          }
          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 10, 1024);
          }
          private @Nullable String myComment = null;
          @Override
          public @Nullable String getComment() {
            return myComment;
          }
          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            // Nullable strings go through deduplicateNullable, so null stays a valid stored value.
            myComment = deduplicateNullable(comment);
          }
          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 9, 512));
          }
          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 9, 512);
          }
          private @NotNull List<String> myOptions = immutable(Collections.emptyList());
          @Override
          public @NotNull List<String> getOptions() {
            List<String> options = myOptions;
            if (options == null) {
              $$$reportNull$$$0(17);
            }
            return options;
          }
          @Override
          public void setOptions(@Nullable List<String> options) {
            checkFrozen();
            myOptions = immutable(options);
          }
          @Override
          public void setOptions(String... options) {
            setOptions(Arrays.asList(options));
          }
          private @NotNull List<Long> myAncestorIds = immutable(Collections.emptyList());
          @Override
          public @NotNull List<Long> getAncestorIds() {
            List<Long> ancestorIds = myAncestorIds;
            if (ancestorIds == null) {
              $$$reportNull$$$0(18);
            }
            return ancestorIds;
          }
          @Override
          public void setAncestorIds(@Nullable List<Long> ancestorIds) {
            checkFrozen();
            myAncestorIds = immutable(ancestorIds);
          }
          @Override
          public void setAncestorIds(Long... ancestorIds) {
            setAncestorIds(Arrays.asList(ancestorIds));
          }
          private @NotNull Set<Long> mySuccessorIds = immutable(Collections.emptySet());
          @Override
          public @NotNull Set<Long> getSuccessorIds() {
            Set<Long> successorIds = mySuccessorIds;
            if (successorIds == null) {
              $$$reportNull$$$0(19);
            }
            return successorIds;
          }
          /**
           * Successor ids are a set, so duplicates collapse. Ancestor ids are a list and keep
           * their order and repeats.
           */
          @Override
          public void setSuccessorIds(@Nullable Set<Long> successorIds) {
            checkFrozen();
            mySuccessorIds = immutable(successorIds);
          }
          @Override
          public boolean isTemporary() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
          }
          @Override
          public void setTemporary(boolean temporary) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(temporary), 8, 256);
          }
          private @Nullable String myOwner = null;
          @Override
          public @Nullable String getOwner() {
            return myOwner;
          }
          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            myOwner = deduplicateNullable(owner);
          }
          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
          }
          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 7, 128);
          }
          @Override
          public boolean isSystem() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }
          @Override
          public void setSystem(boolean system) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(system), 6, 64);
          }
          private long myStateNumber = 0L;
          @Override
          public long getStateNumber() { return myStateNumber; }
          @Override
          public void setStateNumber(long num) {
            checkFrozen();
            myStateNumber = num;
          }
          /**
           * Distribution keys start empty. Nothing here ties them to isDistributedRandomly; both
           * can be set at once.
           */
          private @NotNull List<Integer> myDistributionKeys = immutable(Collections.emptyList());
          @Override
          public @NotNull List<Integer> getDistributionKeys() {
            List<Integer> distributionKeys = myDistributionKeys;
            if (distributionKeys == null) {
              $$$reportNull$$$0(20);
            }
            return distributionKeys;
          }
          @Override
          public void setDistributionKeys(@Nullable List<Integer> distributionKeys) {
            checkFrozen();
            myDistributionKeys = immutable(distributionKeys);
          }
          @Override
          public void setDistributionKeys(Integer... distributionKeys) {
            setDistributionKeys(Arrays.asList(distributionKeys));
          }
          @Override
          public boolean isDistributedRandomly() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }
          @Override
          public void setDistributedRandomly(boolean distributedRandomly) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(distributedRandomly), 5, 32);
          }
          @Override
          public boolean isWritable() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }
          @Override
          public void setWritable(boolean writable) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(writable), 4, 16);
          }
          private @NotNull List<String> myLocations = immutable(Collections.emptyList());
          @Override
          public @NotNull List<String> getLocations() {
            List<String> locations = myLocations;
            if (locations == null) {
              $$$reportNull$$$0(21);
            }
            return locations;
          }
          @Override
          public void setLocations(@Nullable List<String> locations) {
            checkFrozen();
            myLocations = immutable(locations);
          }
          @Override
          public void setLocations(String... locations) {
            setLocations(Arrays.asList(locations));
          }
          private @Nullable String myCommand = null;
          @Override
          public @Nullable String getCommand() {
            return myCommand;
          }
          @Override
          public void setCommand(@Nullable String command) {
            checkFrozen();
            myCommand = deduplicateNullable(command);
          }
          private @Nullable String myExecLocation = null;
          @Override
          public @Nullable String getExecLocation() {
            return myExecLocation;
          }
          @Override
          public void setExecLocation(@Nullable String execLocation) {
            checkFrozen();
            myExecLocation = deduplicateNullable(execLocation);
          }
          @Override
          public @NotNull GPlumExternalTableFormat getFormat() {
            // The three low bits are read back as a GPlumExternalTableFormat. An untouched element
            // reports TEXT.
            GPlumExternalTableFormat format = PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 7), GPlumExternalTableFormat.class);
            if (format == null) {
              $$$reportNull$$$0(22);
            }
            return format;
          }
          @Override
          public void setFormat(@NotNull GPlumExternalTableFormat format) {
            if (format == null) {
              $$$reportNull$$$0(23);
            }
            checkFrozen();
            // Only bits 0-2 are rewritten, so the reject limit type and the flags above are kept.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(format), 0, 7);
          }
          private @Nullable String myFormatOptions = null;
          @Override
          public @Nullable String getFormatOptions() {
            return myFormatOptions;
          }
          @Override
          public void setFormatOptions(@Nullable String formatOptions) {
            checkFrozen();
            myFormatOptions = deduplicateNullable(formatOptions);
          }
          private @Nullable String myEncoding = null;
          @Override
          public @Nullable String getEncoding() {
            return myEncoding;
          }
          @Override
          public void setEncoding(@Nullable String encoding) {
            checkFrozen();
            myEncoding = deduplicateNullable(encoding);
          }
          /**
           * The reject limit starts at 0, and setRejectLimit stores any int without a range check.
           * Its meaning depends on getRejectLimitType.
           */
          private int myRejectLimit = 0;
          @Override
          public int getRejectLimit() { return myRejectLimit; }
          @Override
          public void setRejectLimit(int limit) {
            checkFrozen();
            myRejectLimit = limit;
          }
          @Override
          public @NotNull GPlumExternalTableRejectLimitType getRejectLimitType() {
            // Bit 3 is read back as the reject limit type. An untouched element reports ROWS.
            GPlumExternalTableRejectLimitType type = PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 3, 8), GPlumExternalTableRejectLimitType.class);
            if (type == null) {
              $$$reportNull$$$0(24);
            }
            return type;
          }
          @Override
          public void setRejectLimitType(@NotNull GPlumExternalTableRejectLimitType type) {
            if (type == null) {
              $$$reportNull$$$0(25);
            }
            checkFrozen();
            // Only bit 3 is rewritten. A reject limit type whose compact value needs more than one
            // bit would not fit here.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(type), 3, 8);
          }
          @Override
          public @NotNull ObjectKind getKind() {
            // An external table reports FOREIGN_TABLE as its kind, so code that dispatches on
            // ObjectKind treats it as a foreign table.
            ObjectKind foreignTable = ObjectKind.FOREIGN_TABLE;
            if (foreignTable == null) {
              $$$reportNull$$$0(0);
            }
            return foreignTable;
          }
          @Override
          public @NotNull List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            // The list of families is always empty, which is consistent with hasChildren returning
            // false.
            List<? extends ModFamily<? extends BasicModElement>> families = Collections.emptyList();
            if (families == null) {
              $$$reportNull$$$0(2);
            }
            return families;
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
            // The no-argument form always includes surrogate names.
            String identity = identity(true);
            if (identity == null) {
              $$$reportNull$$$0(10);
            }
            return identity;
          }
          @Override
          public @NotNull Iterable<? extends BasicElement> getPredecessors() {
            JBIterable<? extends BasicElement> predecessors = GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
            if (predecessors == null) {
              $$$reportNull$$$0(11);
            }
            return predecessors;
          }
          @Override
          public @NotNull boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
          }
          public @NotNull String calculateDisplayOrder() {
            String order = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
            if (order == null) {
              $$$reportNull$$$0(12);
            }
            return order;
          }
          @Override
          public @NotNull String identity(boolean includingSurrogate) {
            // Identity, display name, display order, predecessors and surrogate state are all
            // computed by GPlumGeneratedModelUtil from this element. None of them is cached in a
            // field here.
            String identity = GPlumGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
            if (identity == null) {
              $$$reportNull$$$0(13);
            }
            return identity;
          }
          public @NotNull String getDisplayName() {
            String name = GPlumGeneratedModelUtil.getDisplayName(this);
            if (name == null) {
              $$$reportNull$$$0(14);
            }
            return name;
          }
          @Override
          public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
          }
        }
      }
    }
  }
}
