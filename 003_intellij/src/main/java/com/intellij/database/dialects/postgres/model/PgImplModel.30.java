package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgres.model.properties.PgRoutineConcurrencyKind;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAggregateKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  /**
   * The root's packed byte uses only bits 0 to 2 (masks 3 and 4), so its largest value is 7 and a
   * cast back to byte loses nothing.
   */
  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {
    private int myHashCode;

    // packed flags: a boolean (shift 2, mask 4) and a nullable enum (shift 0, mask 3)
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
        | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {
      private int myHashCode;
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      @Nullable
      private String myOwner = null;

      static final class LightSchema extends BaseModel.LightBaseRegularElement implements PgSchema {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;

        @NotNull
        private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

        @Nullable
        private String myComment = null;

        private long myStateNumber = 0;

        @Nullable
        private String myOwner = null;

        static final class LightRoutine extends BaseModel.LightBaseRegularElement implements PgRoutine {

        }

        static final class LightAggregate extends BaseModel.LightBaseRegularElement implements PgAggregate {
          private int myHashCode;

          @Override
          @NotNull
          public ObjectKind getKind() {
            return ObjectKind.AGGREGATE;
          }

          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingIdentifyingFamily<PgAggregate> getParentFamily() {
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

          @Override
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            return Collections.singletonList(ObjectKind.ARGUMENT);
          }

          @Override
          @NotNull
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            return Collections.emptyList();
          }

          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @Override
          @NotNull
          public ModPositioningNamingFamily<PgAggregateArgument> getArguments() {
            // The shared null family is returned through a raw cast because its type cannot name
            // PgAggregateArgument. The cast is unchecked, so the compiler does not verify the
            // element type.
            return (ModPositioningNamingFamily) BaseModel.NullFamily.INSTANCE;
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

          @Override
          @NotNull
          public String identity() {
            // The no-argument identity includes the surrogate part. Call identity(false) to leave
            // it out.
            return identity(true);
          }

          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            // The upcast does not change the object. It only decides which overload of the helper
            // the call resolves to.
            return PgGeneratedModelUtil.getPredecessors((BasicElement) this);
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            // As in getPredecessors, the cast to BasicOverloadable only selects the helper
            // overload. The same applies to identity(boolean) below.
            return PgGeneratedModelUtil.calculateDisplayOrder((BasicOverloadable) this);
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            return PgGeneratedModelUtil.identity((BasicOverloadable) this, includingSurrogate);
          }

          @NotNull
          public String getDisplayName() {
            return PgGeneratedModelUtil.getDisplayName(this);
          }

          @Override
          public boolean isInvalid() {
            return PgGeneratedModelUtil.isInvalid(this);
          }

          @Override
          public void setInvalid(boolean invalid) {
            PgGeneratedModelUtil.setInvalid(this, invalid);
          }

          @Override
          public boolean isObfuscated() {
            return PgGeneratedModelUtil.isObfuscated(this);
          }

          @Override
          public void setObfuscated(boolean obfuscated) {
            PgGeneratedModelUtil.setObfuscated(this, obfuscated);
          }

          @Override
          public boolean isWithDebugInfo() {
            return PgGeneratedModelUtil.isWithDebugInfo(this);
          }

          @Override
          public void setWithDebugInfo(boolean withDebugInfo) {
            PgGeneratedModelUtil.setWithDebugInfo(this, withDebugInfo);
          }

          @Override
          @NotNull
          public List<SourceError> getErrors() {
            return PgGeneratedModelUtil.getErrors(this);
          }

          @Override
          public void setErrors(@NotNull List<SourceError> errors) {
            PgGeneratedModelUtil.setErrors(this, errors);
          }

          public void setErrors(SourceError... errors) {
            // Arrays.asList wraps the varargs array as a fixed-size list. A call with no arguments
            // therefore passes an empty list to the List overload.
            setErrors(Arrays.asList(errors));
          }

          @Override
          @NotNull
          public DasRoutine.Kind getRoutineKind() {
            return PgGeneratedModelUtil.getRoutineKind(this);
          }

          @Override
          public void setRoutineKind(@NotNull DasRoutine.Kind routineKind) {
            PgGeneratedModelUtil.setRoutineKind(this, routineKind);
          }

          @Override
          public boolean isDeterministic() {
            return PgGeneratedModelUtil.isDeterministic(this);
          }

          @Override
          public void setDeterministic(boolean deterministic) {
            PgGeneratedModelUtil.setDeterministic(this, deterministic);
          }

          @Override
          public boolean isAutoCreated() {
            return PgGeneratedModelUtil.getAutoCreated(this);
          }

          // packed flags: each entry gives the bit shift and the mask of one boolean or enum property
          private short _compact0 = (short) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 10, 1024)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 9, 512)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
              | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgAggregateKind.NORMAL), 2, 12)
              | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgRoutineConcurrencyKind.UNSAFE), 0, 3));

          /**
           * The object id starts at Long.MIN_VALUE, and so does sortOperatorId. The transition,
           * final, moving and inverse ids start at 0. Any test for an unset id must compare
           * against that field's own default.
           */
          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            // Every setter calls checkFrozen before assigning, so no field is written before that
            // check has run. New setters should keep this order.
            checkFrozen();
            myObjectId = objectId;
          }

          @NotNull
          private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

          @Override
          @NotNull
          public String getName() {
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            checkFrozen();
            // Every string property passes through deduplicate or deduplicateNullable, both here
            // and in the field defaults. The nullable variant is used wherever null is an allowed
            // value, and new string setters should follow the same rule.
            myName = PgImplModel.deduplicate(name);
          }

          /**
           * _compact0 packs eleven bits: booleans at bits 10 down to 4 (masks 1024 to 16), the
           * aggregate kind in bits 2 and 3 (mask 12) and the concurrency kind in bits 0 and 1
           * (mask 3). Each mask must be the field's width shifted left by its shift, and no two
           * masks may overlap, or one setter overwrites another property's bits.
           */
          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 10, 1024));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // applyCompact yields an int and the short cast keeps its low 16 bits. Nothing is
            // lost, because the highest mask, 1024, ends at bit 10, so the packed value never
            // exceeds 2047.
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 10, 1024);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 9, 512));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 9, 512);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 8, 256);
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
            myComment = PgImplModel.deduplicateNullable(comment);
          }

          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 7, 128));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 7, 128);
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
            myOwner = PgImplModel.deduplicateNullable(owner);
          }

          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 6, 64);
          }

          private int mySourceTextLength = 0;

          @Override
          public int getSourceTextLength() {
            return mySourceTextLength;
          }

          @Override
          public void setSourceTextLength(int sourceTextLength) {
            checkFrozen();
            mySourceTextLength = sourceTextLength;
          }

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

          @Nullable
          private String myTransition = null;

          @Override
          @Nullable
          public String getTransition() {
            return myTransition;
          }

          @Override
          public void setTransition(@Nullable String transition) {
            checkFrozen();
            myTransition = PgImplModel.deduplicateNullable(transition);
          }

          private long myTransitionId = 0;

          @Override
          public long getTransitionId() {
            return myTransitionId;
          }

          @Override
          public void setTransitionId(long transitionId) {
            checkFrozen();
            myTransitionId = transitionId;
          }

          @Nullable
          private String myFinal = null;

          @Override
          @Nullable
          public String getFinal() {
            return myFinal;
          }

          /**
           * The parameter is spelled finnal because final is a reserved word in Java.
           */
          @Override
          public void setFinal(@Nullable String finnal) {
            checkFrozen();
            myFinal = PgImplModel.deduplicateNullable(finnal);
          }

          private long myFinalId = 0;

          @Override
          public long getFinalId() {
            return myFinalId;
          }

          @Override
          public void setFinalId(long finalId) {
            checkFrozen();
            myFinalId = finalId;
          }

          @NotNull
          private DataType myTransitionDataType = ModelConsts.NO_DATA_TYPE;

          @Override
          @NotNull
          public DataType getTransitionDataType() {
            return myTransitionDataType;
          }

          @Override
          public void setTransitionDataType(@NotNull DataType transitionDataType) {
            checkFrozen();
            myTransitionDataType = transitionDataType;
          }

          @Nullable
          private String myInitialValue = null;

          @Override
          @Nullable
          public String getInitialValue() {
            return myInitialValue;
          }

          @Override
          public void setInitialValue(@Nullable String initialValue) {
            checkFrozen();
            myInitialValue = PgImplModel.deduplicateNullable(initialValue);
          }

          private long mySortOperatorId = Long.MIN_VALUE;

          @Override
          public long getSortOperatorId() {
            return mySortOperatorId;
          }

          @Override
          public void setSortOperatorId(long sortOperatorId) {
            checkFrozen();
            mySortOperatorId = sortOperatorId;
          }

          @Nullable
          private String mySortOperator = null;

          @Override
          @Nullable
          public String getSortOperator() {
            return mySortOperator;
          }

          @Override
          public void setSortOperator(@Nullable String sortOperator) {
            checkFrozen();
            mySortOperator = PgImplModel.deduplicateNullable(sortOperator);
          }

          @Override
          @NotNull
          public PgAggregateKind getAggregateKind() {
            // Mask 12 is 0b1100, so this field holds a two-bit code from 0 to 3, and at most four
            // distinct aggregate kinds can be stored. For example, a packed value of 8 carries
            // code 2 here and 0 in the concurrency bits.
            return (PgAggregateKind) PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 2, 12), PgAggregateKind.class);
          }

          @Override
          public void setAggregateKind(@NotNull PgAggregateKind aggregateKind) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactEnum(aggregateKind), 2, 12);
          }

          private int myDirectArgs = 0;

          @Override
          public int getDirectArgs() {
            return myDirectArgs;
          }

          @Override
          public void setDirectArgs(int directArgs) {
            checkFrozen();
            myDirectArgs = directArgs;
          }

          private long myStateSize = 0;

          @Override
          public long getStateSize() {
            return myStateSize;
          }

          @Override
          public void setStateSize(long stateSize) {
            checkFrozen();
            myStateSize = stateSize;
          }

          @Override
          public boolean isFinalExtra() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public void setFinalExtra(boolean finalExtra) {
            checkFrozen();
            _compact0 = (short) PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(finalExtra), 5, 32);
          }

          @Nullable
          private String myMovingTransition = null;

          @Override
          @Nullable
          public String getMovingTransition() {
            return myMovingTransition;
          }

          @Override
          public void setMovingTransition(@Nullable String movingTransition) {
            checkFrozen();
            myMovingTransition = PgImplModel.deduplicateNullable(movingTransition);
          }

          private long myMovingTransitionId = 0;

          @Override
          public long getMovingTransitionId() {
            return myMovingTransitionId;
          }

          @Override
          public void setMovingTransitionId(long movingTransitionId) {
            checkFrozen();
            myMovingTransitionId = movingTransitionId;
          }

          @Nullable
          private String myInverseTransition = null;

          @Override
          @Nullable
          public String getInverseTransition() {
            return myInverseTransition;
          }

          @Override
          public void setInverseTransition(@Nullable String inverseTransition) {
            checkFrozen();
            myInverseTransition = PgImplModel.deduplicateNullable(inverseTransition);
          }

          private long myInverseTransitionId = 0;
        }
      }
    }
  }

}
