package com.intellij.database.dialects.postgres.model;
import com.intellij.database.dialects.postgresbase.model.properties.PgOperatorKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  static final class LightRoot extends LightBaseRoot implements PgRoot {

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      private int myHashCode;
      /**
       * Long.MIN_VALUE means no object id has been assigned.
       */
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      @Nullable
      private String myOwner = null;

      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;

        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

        @Nullable
        private String myComment = null;

        /**
         * 0 is the initial state number.
         */
        private long myStateNumber = 0L;

        @Nullable
        private String myOwner = null;

        static final class LightAggregate extends LightBaseRegularElement implements PgAggregate {
        }

        static final class LightOperator extends LightBaseRegularElement implements PgOperator {

          @NotNull
          @Override
          public ObjectKind getKind() {
            return ObjectKind.OPERATOR;
          }

          @Nullable
          @Override
          public Schema getParent() {
            return null;
          }

          @Nullable
          @Override
          public ModNamingIdentifyingFamily<PgOperator> getParentFamily() {
            return null;
          }

          @Override
          public BasicDatabase getDatabase() {
            return null;
          }

          @Override
          public PgSchema getSchema() {
            return null;
          }

          @NotNull
          @Override
          public List<ObjectKind> getFamilyKinds() {
            return Collections.emptyList();
          }

          @NotNull
          @Override
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          /**
           * Holds a precomputed hash; it stays 0 until set.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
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
            // The no-argument form always includes surrogate names.
            return identity(true);
          }

          @NotNull
          @Override
          public Iterable<? extends BasicElement> getPredecessors() {
            return PgGeneratedModelUtil.getPredecessors((BasicElement) this);
          }

          @NotNull
          @Override
          public boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            // The cast relies on this class implementing PgOperator as a BasicOverloadable; if
            // that stops being true it fails with ClassCastException at run time.
            return PgGeneratedModelUtil.calculateDisplayOrder((BasicOverloadable) this);
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            // Overloaded operators share a name, so identity is built by the overloadable helper;
            // includingSurrogate controls whether surrogate names count.
            return PgGeneratedModelUtil.identity((BasicOverloadable) this, includingSurrogate);
          }

          @NotNull
          public String getDisplayName() {
            return PgGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isAutoCreated() {
            return PgGeneratedModelUtil.getAutoCreated(this);
          }

          // Packed flags: name surrogate, name scripted, name quoted, outdated, faceless, then the operator kind in the two low bits
          private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
              | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgOperatorKind.UNKNOWN), 0, 3));

          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            // checkFrozen runs before the write, so a frozen element is checked before any of its
            // state changes.
            checkFrozen();
            myObjectId = objectId;
          }

          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

          @NotNull
          @Override
          public String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            // Every name goes through deduplicate, including the initial NO_NAME, so the field
            // always holds a value deduplicate returned.
            myName = PgImplModel.deduplicate(name);
          }

          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // Only bit 6 changes; the other flags and the kind keep their bits.
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, 64);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, 32);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, 16);
          }

          @Nullable
          private String myComment = null;

          @Nullable
          @Override
          public String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            // Null comments are passed through deduplicateNullable too, so null stays a valid
            // stored value.
            myComment = PgImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, 8);
          }

          @Nullable
          private String myOwner = null;

          @Nullable
          @Override
          public String getOwner() {
            return myOwner;
          }

          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            myOwner = PgImplModel.deduplicateNullable(owner);
          }

          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 2, 4);
          }

          private long myStateNumber = 0L;

          @Override
          public long getStateNumber() {
            return myStateNumber;
          }

          @Override
          public void setStateNumber(long stateNumber) {
            checkFrozen();
            myStateNumber = stateNumber;
          }

          @NotNull
          @Override
          public PgOperatorKind getOperatorKind() {
            // The cast works because extractEnum is given PgOperatorKind.class; only the two low
            // bits are read, so the flags never leak into the kind.
            return (PgOperatorKind) PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 3), PgOperatorKind.class);
          }

          @Override
          public void setOperatorKind(@NotNull PgOperatorKind operatorKind) {
            checkFrozen();
            // applyCompact rewrites only the bits under mask 3, so setting the kind leaves all
            // five flags as they were.
            _compact0 = (byte) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(operatorKind), 0, 3);
          }

          @Nullable
          private String myCallRoutineName = null;

          @Nullable
          @Override
          public String getCallRoutineName() {
            return myCallRoutineName;
          }

          @Override
          public void setCallRoutineName(@Nullable String callRoutineName) {
            checkFrozen();
            myCallRoutineName = PgImplModel.deduplicateNullable(callRoutineName);
          }

          @NotNull
          private DataType myLeftType = ModelConsts.NO_DATA_TYPE;

          @NotNull
          @Override
          public DataType getLeftType() {
            return myLeftType;
          }

          @Override
          public void setLeftType(@NotNull DataType leftType) {
            checkFrozen();
            myLeftType = leftType;
          }

          @NotNull
          private DataType myRightType = ModelConsts.NO_DATA_TYPE;

          @NotNull
          @Override
          public DataType getRightType() {
            return myRightType;
          }

          @Override
          public void setRightType(@NotNull DataType rightType) {
            checkFrozen();
            myRightType = rightType;
          }

          @NotNull
          private DataType myResultType = ModelConsts.NO_DATA_TYPE;

          @NotNull
          @Override
          public DataType getResultType() {
            return myResultType;
          }

          @Override
          public void setResultType(@NotNull DataType resultType) {
            checkFrozen();
            myResultType = resultType;
          }

          /**
           * An operator has no child families, in line with the empty lists from getFamilyKinds
           * and getFamilies.
           */
          public boolean hasChildren() {
            return false;
          }

          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            // Export writes only values that differ from the field defaults, so a fresh operator
            // exports nothing at all.
            long objectId = getObjectId();
            // Long.MIN_VALUE is the "no object id" value, matching the field's initial value, so
            // an unset id is never exported.
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            // NO_NAME is the default name; the null test cannot be true for the non-null getter
            // and only guards the comparison.
            if (name != null && !PgImplModel.eq(name, ModelConsts.NO_NAME)) {
              consumer.accept("Name", PropertyConverter.export(name));
            }
            boolean nameSurrogate = isNameSurrogate();
            if (nameSurrogate) {
              consumer.accept("NameSurrogate", PropertyConverter.export(nameSurrogate));
            }
            boolean nameScripted = isNameScripted();
            if (nameScripted) {
              consumer.accept("NameScripted", PropertyConverter.export(nameScripted));
            }
            boolean nameQuoted = isNameQuoted();
            if (nameQuoted) {
              consumer.accept("NameQuoted", PropertyConverter.export(nameQuoted));
            }
            String comment = getComment();
            if (comment != null) {
              consumer.accept("Comment", PropertyConverter.export(comment));
            }
            boolean outdated = isOutdated();
            if (outdated) {
              consumer.accept("Outdated", PropertyConverter.export(outdated));
            }
            String owner = getOwner();
            if (owner != null) {
              consumer.accept("Owner", PropertyConverter.export(owner));
            }
            boolean faceless = isFaceless();
            if (faceless) {
              consumer.accept("Faceless", PropertyConverter.export(faceless));
            }
            long stateNumber = getStateNumber();
            // 0 is the initial state number, so only a changed value is exported.
            if (stateNumber != 0L) {
              consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
            PgOperatorKind operatorKind = getOperatorKind();
            // UNKNOWN is the kind packed in at construction, so it is left out like the other
            // defaults.
            if (operatorKind != null && !PgImplModel.eq(operatorKind, PgOperatorKind.UNKNOWN)) {
              consumer.accept("OperatorKind", PropertyConverter.export(operatorKind));
            }
            String callRoutineName = getCallRoutineName();
            if (callRoutineName != null) {
              consumer.accept("CallRoutineName", PropertyConverter.export(callRoutineName));
            }
            DataType leftType = getLeftType();
            // NO_DATA_TYPE marks a missing operand, so an operator that has only a right or only a
            // left operand exports just that side.
            if (leftType != null && !PgImplModel.eq(leftType, ModelConsts.NO_DATA_TYPE)) {
              consumer.accept("LeftType", PropertyConverter.export(leftType));
            }
            DataType rightType = getRightType();
            if (rightType != null && !PgImplModel.eq(rightType, ModelConsts.NO_DATA_TYPE)) {
              consumer.accept("RightType", PropertyConverter.export(rightType));
            }
            DataType resultType = getResultType();
            if (resultType != null && !PgImplModel.eq(resultType, ModelConsts.NO_DATA_TYPE)) {
              consumer.accept("ResultType", PropertyConverter.export(resultType));
            }
          }

          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            // Import goes through the shared model helper instead of mirroring the export checks
            // here.
            PgImplModel.importProperties(this, _properties);
          }

          private int myHashCode;
        }
      }
    }

    private int myHashCode;
    /**
     * The initializer blocks OR into a zero byte, so their order does not affect the result: bit 2
     * holds a false flag and bits 0 and 1 hold a null enum.
     */
    private byte _compact0;
    { _compact0 |= PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4); }
    { _compact0 |= PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3); }
  }
}
