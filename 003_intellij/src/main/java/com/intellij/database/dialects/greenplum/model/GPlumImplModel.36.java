package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.dialects.postgresbase.model.properties.PgBasePropertyConverter;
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

/**
 * Generated model implementation for the Greenplum dialect. Each light element keeps its
 * properties in plain fields plus packed bits, and exports and imports them as string maps keyed
 * by property name.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel {
  
  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot {
    private int myHashCode;
    
    /**
     * Two fields are packed into one byte: a boolean at bit 2 (mask 4) and a nullable enum in bits
     * 0..1 (mask 3). The shift and mask pairs must not overlap.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4) |
                                    PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));
    
    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;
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
        
        /**
         * No properties of its own; everything comes from the base class.
         */
        static final class LightAggregate extends LightBaseRegularElement implements GPlumAggregate {
        }
        
        /**
         * Leaf element for an operator: it has no children and no families, and its parent links
         * are all null.
         */
        static final class LightOperator extends LightBaseRegularElement implements GPlumOperator {
          
          private int myHashCode;
  
          @Override
          @NotNull
          public ObjectKind getKind() {
            return ObjectKind.OPERATOR;
          }
  
          @Nullable
          @Override
          public Schema getParent() {
            // Always null, like getDatabase and getSchema below, so callers cannot walk upward
            // from this element.
            return null;
          }
  
          @Nullable
          @Override
          public ModNamingIdentifyingFamily<GPlumOperator> getParentFamily() {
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
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            // Empty because an operator owns no child families; hasChildren agrees by returning
            // false.
            return Collections.emptyList();
          }
          
          @Override
          @NotNull
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }
          
          /**
           * Only stores the value; nothing in this class computes or checks it.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }
          
          public int getStoredHashCode() {
            return myHashCode;
          }
          
          @Override
          @Nullable
          public String getRealName() {
            return GPlumGeneratedModelUtil.getRealName(this);
          }
          
          @Override
          @Nullable
          public String getNaturalName() {
            return GPlumGeneratedModelUtil.getNaturalName(this);
          }
          
          @Override
          @NotNull
          public String identity() {
            // Same as identity(true): the surrogate part is included by default.
            return identity(true);
          }
          
          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            return GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
          }
          
          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
          }
          
          @NotNull
          public String calculateDisplayOrder() {
            return GPlumGeneratedModelUtil.calculateDisplayOrder((BasicOverloadable)this);
          }
          
          @NotNull
          public String identity(boolean includingSurrogate) {
            return GPlumGeneratedModelUtil.identity((BasicOverloadable)this, includingSurrogate);
          }
          
          @NotNull
          public String getDisplayName() {
            return GPlumGeneratedModelUtil.getDisplayName(this);
          }
          
          @Override
          public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
          }
          
          // boolean flags in bits 2..6, operator kind in the two lowest bits
          private byte _compact0 = (byte)(
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, NAME_SUR_MASK) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, NAME_SCRIPTED_MASK) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, NAME_QUOTED_MASK) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, OUTDATED_MASK) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, FACELESS_MASK) |
            PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgOperatorKind.UNKNOWN), 0, 3));
          /**
           * Long.MIN_VALUE means "no id". Export skips it and import restores it when the key is
           * absent, so keep the three places in step.
           */
          private long myObjectId = Long.MIN_VALUE;
          
          @Override
          public long getObjectId() {
            return myObjectId;
          }
          
          @Override
          public void setObjectId(long objectId) {
            // Every setter calls checkFrozen before writing, so a rejected call leaves the field
            // unchanged.
            checkFrozen();
            myObjectId = objectId;
          }
          
          /**
           * NO_NAME is the "unnamed" default that export omits and import falls back to.
           */
          @NotNull
          private String myName = GPlumImplModel.deduplicate(ModelConsts.NO_NAME);
          
          @Override
          @NotNull
          public String getName() {
            return myName;
          }
          
          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            myName = GPlumImplModel.deduplicate(name);
          }
          
          /**
           * Bit 6, value 64. The shift argument passed with this mask must stay 6 in the getter,
           * the setter and the field initializer.
           */
          private static final int NAME_SUR_MASK = 1 << 6;  //byte0
          
          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, NAME_SUR_MASK));
          }
          
          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // applyCompact returns an int. The byte cast keeps bits 0..7, and every field here
            // sits in bits 0..6, so nothing is lost and the sign bit stays clear.
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 6, NAME_SUR_MASK);
          }
          
          /**
           * Bit 5, value 32; paired with shift 5.
           */
          private static final int NAME_SCRIPTED_MASK = 1 << 5;  //byte0
          
          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, NAME_SCRIPTED_MASK));
          }
          
          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 5, NAME_SCRIPTED_MASK);
          }
          
          /**
           * Bit 4, value 16; paired with shift 4.
           */
          private static final int NAME_QUOTED_MASK = 1 << 4;  //byte0
          
          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, NAME_QUOTED_MASK));
          }
          
          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 4, NAME_QUOTED_MASK);
          }
          
          @Nullable
          private String myComment = null;
          
          @Override
          @Nullable
          public String getComment() {
            return myComment;
          }
          
          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            myComment = GPlumImplModel.deduplicateNullable(comment);
          }
          
          /**
           * Bit 3, value 8; paired with shift 3.
           */
          private static final int OUTDATED_MASK = 1 << 3;  //byte0
          
          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, OUTDATED_MASK));
          }
          
          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 3, OUTDATED_MASK);
          }
          
          @Nullable
          private String myOwner = null;
          
          @Override
          @Nullable
          public String getOwner() {
            return myOwner;
          }
          
          @Override
          public void setOwner(@Nullable String owner) {
            checkFrozen();
            myOwner = GPlumImplModel.deduplicateNullable(owner);
          }
          
          /**
           * Bit 2, value 4; the lowest flag bit, just above the two bits of the operator kind.
           */
          private static final int FACELESS_MASK = 1 << 2;  //byte0
          
          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, FACELESS_MASK));
          }
          
          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 2, FACELESS_MASK);
          }
          
          /**
           * Zero is the default that export skips and import restores.
           */
          private long myStateNumber = 0;
          
          @Override
          public long getStateNumber() {
            return myStateNumber;
          }
          
          @Override
          public void setStateNumber(long stateNumber) {
            checkFrozen();
            myStateNumber = stateNumber;
          }
          
          @Override
          @NotNull
          public PgOperatorKind getOperatorKind() {
            // Mask 3 at shift 0 reads bits 0..1, so the stored kind has only four possible codes.
            // A wider code would run into the FACELESS bit.
            return (PgOperatorKind)PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 3), PgOperatorKind.class);
          }
          
          @Override
          public void setOperatorKind(@NotNull PgOperatorKind operatorKind) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(operatorKind), 0, 3);
          }
          
          @Nullable
          private String myCallRoutineName = null;
          
          @Override
          @Nullable
          public String getCallRoutineName() {
            return myCallRoutineName;
          }
          
          @Override
          public void setCallRoutineName(@Nullable String callRoutineName) {
            checkFrozen();
            myCallRoutineName = GPlumImplModel.deduplicateNullable(callRoutineName);
          }
          
          @NotNull
          private DataType myLeftType = ModelConsts.NO_DATA_TYPE;
          
          @Override
          @NotNull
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
          
          @Override
          @NotNull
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
          
          @Override
          @NotNull
          public DataType getResultType() {
            return myResultType;
          }
          
          @Override
          public void setResultType(@NotNull DataType resultType) {
            checkFrozen();
            myResultType = resultType;
          }
          
          public boolean hasChildren() {
            return false;
          }
          
          /**
           * Writes only the values that differ from their field defaults. Those defaults must
           * equal the fallbacks in importProperties, or an element would not survive a round trip.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            long objectId = getObjectId();
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            // The null checks on @NotNull values are defensive; the real filter is the comparison
            // with the default.
            if (name != null && !GPlumImplModel.eq(name, ModelConsts.NO_NAME)) {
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
            // A state number of 0 is treated as absent.
            if (stateNumber != 0) {
              consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
            PgOperatorKind operatorKind = getOperatorKind();
            // UNKNOWN is the default kind, so it is never written.
            if (operatorKind != null && !GPlumImplModel.eq(operatorKind, PgOperatorKind.UNKNOWN)) {
              consumer.accept("OperatorKind", PropertyConverter.export(operatorKind));
            }
            String callRoutineName = getCallRoutineName();
            if (callRoutineName != null) {
              consumer.accept("CallRoutineName", PropertyConverter.export(callRoutineName));
            }
            DataType leftType = getLeftType();
            if (leftType != null && !GPlumImplModel.eq(leftType, ModelConsts.NO_DATA_TYPE)) {
              consumer.accept("LeftType", PropertyConverter.export(leftType));
            }
            DataType rightType = getRightType();
            if (rightType != null && !GPlumImplModel.eq(rightType, ModelConsts.NO_DATA_TYPE)) {
              consumer.accept("RightType", PropertyConverter.export(rightType));
            }
            DataType resultType = getResultType();
            if (resultType != null && !GPlumImplModel.eq(resultType, ModelConsts.NO_DATA_TYPE)) {
              consumer.accept("ResultType", PropertyConverter.export(resultType));
            }
          }
          
          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            // Delegates to the static form so the same mapping can fill any GPlumOperator.
            importProperties(this, _properties);
          }
          
          /**
           * Sets every property, not only the keys present. A missing key resets its field to the
           * default instead of keeping the current value. Key spellings must match
           * exportProperties exactly.
           */
          static void importProperties(@NotNull GPlumOperator _obj, @NotNull Map<String, String> _properties) {
            String objectId = _properties.get("ObjectId");
            String name = _properties.get("Name");
            String nameSurrogate = _properties.get("NameSurrogate");
            String nameScripted = _properties.get("NameScripted");
            String nameQuoted = _properties.get("NameQuoted");
            String comment = _properties.get("Comment");
            String outdated = _properties.get("Outdated");
            String owner = _properties.get("Owner");
            String faceless = _properties.get("Faceless");
            String stateNumber = _properties.get("StateNumber");
            String operatorKind = _properties.get("OperatorKind");
            String callRoutineName = _properties.get("CallRoutineName");
            String leftType = _properties.get("LeftType");
            String rightType = _properties.get("RightType");
            String resultType = _properties.get("ResultType");
            // The fallbacks below mirror the field initializers: Long.MIN_VALUE, NO_NAME, false,
            // null, 0, UNKNOWN and NO_DATA_TYPE.
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0);
            // The operator kind is parsed by the Postgres-base converter, not the generic one.
            _obj.setOperatorKind(operatorKind != null ? PgBasePropertyConverter.importPgOperatorKind(operatorKind) : PgOperatorKind.UNKNOWN);
            _obj.setCallRoutineName(callRoutineName != null ? PropertyConverter.importString(callRoutineName) : null);
            _obj.setLeftType(leftType != null ? PropertyConverter.importDataType(leftType) : ModelConsts.NO_DATA_TYPE);
            _obj.setRightType(rightType != null ? PropertyConverter.importDataType(rightType) : ModelConsts.NO_DATA_TYPE);
            _obj.setResultType(resultType != null ? PropertyConverter.importDataType(resultType) : ModelConsts.NO_DATA_TYPE);
          }
        }
      }
    }
  }
}
