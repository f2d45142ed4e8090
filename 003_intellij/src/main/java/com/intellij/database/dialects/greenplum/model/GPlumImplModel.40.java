package com.intellij.database.dialects.greenplum.model;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmOp;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmProc;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Outer model type whose nested light classes nest root, database, schema and operator class. The
 * nesting is by declaring class only; nothing here links instances of one level to another.
 */
final class GPlumImplModel extends BaseModel implements GPlumModel{

  /**
   * The root packs two properties into _compact0: a boolean at bit 2 (mask 4) and a nullable enum
   * across bits 0 and 1 (mask 3). Both start from their empty values, false and null.
   */
  static final class LightRoot extends BaseModel.LightBaseRoot implements GPlumRoot{
    private int myHashCode;

    // ------------------ ourPropertiesCompact[0] ------------------

    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
        | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * A database starts with objectId Long.MIN_VALUE, meaning no id is assigned, and with name
     * NO_NAME.
     */
    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements GPlumDatabase{
      private int myHashCode;

      // ------------------ objectId ------------------

      private long myObjectId = Long.MIN_VALUE;

      // ------------------ name info ------------------

      private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);

      // ------------------ comment ------------------

      private @Nullable String myComment = null;

      // ------------------ owner ------------------

      private @Nullable String myOwner = null;

      /**
       * A schema adds stateNumber, whose unset value is 0 rather than Long.MIN_VALUE.
       */
      static final class LightSchema extends BaseModel.LightBaseRegularElement implements GPlumSchema{
        private int myHashCode;

        // ------------------ objectId ------------------

        private long myObjectId = Long.MIN_VALUE;

        // ------------------ name info ------------------

        private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);

        // ------------------ comment ------------------

        private @Nullable String myComment = null;

        // ------------------ stateNumber ------------------

        private long myStateNumber = 0L;

        // ------------------ owner ------------------

        private @Nullable String myOwner = null;

        /**
         * A flat element. hasChildren is false, getFamilies and getFamilyKinds are empty, and
         * getSchema, getAccessMethod and getOperatorFamily return null. Links to other objects
         * live only in the id and name fields.
         */
        static final class LightOperatorClass extends BaseModel.LightBaseRegularElement implements GPlumOperatorClass{
          private int myHashCode;

          /**
           * Stores a hash code supplied by the caller; this class never computes it.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          // ------------------ objectId ------------------

          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return myObjectId;
          }

          /**
           * Long.MIN_VALUE means "no id". Export omits it, and import writes it back when the key
           * is missing, so an actual id of Long.MIN_VALUE does not survive a round trip.
           */
          @Override
          public void setObjectId(long objectId) {
            checkFrozen();
            myObjectId = objectId;
          }

          // ------------------ name info ------------------

          private @NotNull String myName = deduplicate(ModelConsts.NO_NAME);
          @Override
          public @NotNull String getName() {
            // The field is read once into a local, so the null check and the return see the same
            // reference.
            String myName = this.myName;
            if (myName == null) {
              $$$reportNull$$$0(8);
            }
            return myName;
          }

          @Override
          public void setName(@NotNull String name) {
            // The null check runs before checkFrozen, so a null name is reported even on a frozen
            // element.
            if (name == null) {
              $$$reportNull$$$0(9);
            }
            checkFrozen();
            myName = deduplicate(name);
          }
          @Override
          public @Nullable String getRealName() {
            return GPlumGeneratedModelUtil.getRealName(this);
          }

          @Override
          public @Nullable String getNaturalName() {
            return GPlumGeneratedModelUtil.getNaturalName(this);
          }

          // ------------------ ourPropertiesCompact[0] ------------------

          private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1, 2)
              | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0, 1));

          /**
           * _compact0 holds six flags, one bit each, and each mask is 1 << shift. From bit 5 down
           * they are nameSurrogate, nameScripted, nameQuoted, outdated, faceless and defaultClass.
           * Bits 6 and 7 are free. Bit 7 (mask 128) would make the byte negative after the cast.
           */
          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // The setter must use the same shift and mask as the getter. A mismatched pair would
            // overwrite a neighbouring flag in the shared byte. The cast back to byte keeps the
            // low eight bits, which hold all six flags.
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 5, 32);
          }

          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 16));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 4, 16);
          }

          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 8));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 3, 8);
          }

          @Override
          public boolean isFaceless() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 1, 2);
          }

          // ------------------ comment ------------------

          private @Nullable String myComment = null;

          @Override
          public @Nullable String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            myComment = deduplicateNullable(comment);
          }
          // ------------------ ourPropertiesCompact[0] ------------------

          @Override
          public boolean isOutdated() {
            // Outdated sits at bit 2 (mask 4), between nameQuoted and faceless, even though its
            // accessors appear later in the class.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 4);
          }

          // ------------------ owner ------------------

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
          // ------------------ stateNumber ------------------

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
          // ------------------ amOps ------------------

          private @NotNull List<PgAmOp> myAmOps = immutable(Collections.emptyList());

          @Override
          public @NotNull List<PgAmOp> getAmOps() {
            List<PgAmOp> myAmOps = this.myAmOps;
            if (myAmOps == null) {
              $$$reportNull$$$0(10);
            }
            return myAmOps;
          }

          @Override
          public void setAmOps(@Nullable List<PgAmOp> amOps) {
            checkFrozen();
            myAmOps = immutable(amOps);
          }

          /**
           * The varargs overload wraps the array with Arrays.asList and delegates. The frozen
           * check and the wrapping therefore run only in the list setter.
           */
          @Override
          public void setAmOps(PgAmOp... amOps) {
            setAmOps(Arrays.asList(amOps));
          }
          // ------------------ amProcs ------------------

          private @NotNull List<PgAmProc> myAmProcs = immutable(Collections.emptyList());

          @Override
          public @NotNull List<PgAmProc> getAmProcs() {
            List<PgAmProc> myAmProcs = this.myAmProcs;
            if (myAmProcs == null) {
              $$$reportNull$$$0(11);
            }
            return myAmProcs;
          }

          @Override
          public void setAmProcs(@Nullable List<PgAmProc> amProcs) {
            checkFrozen();
            myAmProcs = immutable(amProcs);
          }

          /**
           * Same delegation as setAmOps: the list overload does the frozen check and the wrapping.
           */
          @Override
          public void setAmProcs(PgAmProc... amProcs) {
            setAmProcs(Arrays.asList(amProcs));
          }
          // ------------------ accessMethodId ------------------

          private long myAccessMethodId = Long.MIN_VALUE;

          @Override
          public long getAccessMethodId() {
            return myAccessMethodId;
          }

          @Override
          public void setAccessMethodId(long accessMethodId) {
            checkFrozen();
            myAccessMethodId = accessMethodId;
          }
          // ------------------ accessMethodName ------------------

          private @Nullable String myAccessMethodName = null;

          @Override
          public @Nullable String getAccessMethodName() {
            return myAccessMethodName;
          }

          @Override
          public void setAccessMethodName(@Nullable String accessMethodName) {
            checkFrozen();
            myAccessMethodName = deduplicateNullable(accessMethodName);
          }
          /**
           * Always null in this class, even when accessMethodId or accessMethodName is set.
           * Callers must go by the id or the name.
           */
          @Override
          public @Nullable GPlumAccessMethod getAccessMethod() {
            return null;
          }
          // ------------------ operatorFamilyId ------------------

          private long myOperatorFamilyId = Long.MIN_VALUE;

          @Override
          public long getOperatorFamilyId() {
            return myOperatorFamilyId;
          }

          @Override
          public void setOperatorFamilyId(long operatorFamilyId) {
            checkFrozen();
            myOperatorFamilyId = operatorFamilyId;
          }
          // ------------------ operatorFamilyName ------------------

          private @Nullable String myOperatorFamilyName = null;

          @Override
          public @Nullable String getOperatorFamilyName() {
            return myOperatorFamilyName;
          }

          @Override
          public void setOperatorFamilyName(@Nullable String operatorFamilyName) {
            checkFrozen();
            myOperatorFamilyName = deduplicateNullable(operatorFamilyName);
          }
          /**
           * Always null here, whatever operatorFamilyId and operatorFamilyName hold. Use those
           * fields instead.
           */
          @Override
          public @Nullable GPlumOperatorFamily getOperatorFamily() {
            return null;
          }

          // ------------------ inType ------------------

          private @NotNull DataType myInType = DataType.UNKNOWN;

          @Override
          public @NotNull DataType getInType() {
            DataType myInType = this.myInType;
            if (myInType == null) {
              $$$reportNull$$$0(12);
            }
            return myInType;
          }

          /**
           * DataType.UNKNOWN is the unset value. Export skips it, and import restores it when the
           * key is absent.
           */
          @Override
          public void setInType(@NotNull DataType inType) {
            if (inType == null) {
              $$$reportNull$$$0(13);
            }
            checkFrozen();
            myInType = inType;
          }
          // ------------------ keyType ------------------

          private @NotNull DataType myKeyType = DataType.UNKNOWN;

          @Override
          public @NotNull DataType getKeyType() {
            DataType myKeyType = this.myKeyType;
            if (myKeyType == null) {
              $$$reportNull$$$0(14);
            }
            return myKeyType;
          }

          @Override
          public void setKeyType(@NotNull DataType keyType) {
            if (keyType == null) {
              $$$reportNull$$$0(15);
            }
            checkFrozen();
            myKeyType = keyType;
          }
          // ------------------ ourPropertiesCompact[0] ------------------

          @Override
          public boolean isDefaultClass() {
            // defaultClass is bit 0 (mask 1), the lowest bit of _compact0.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }

          @Override
          public void setDefaultClass(boolean defaultClass) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(defaultClass), 0, 1);
          }

          public boolean hasChildren() {
            return false;
          }

          @Override
          public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
          }
          @Override
          public GPlumSchema getSchema() {
            return null;
          }

          @Override
          public @NotNull List<ObjectKind> getFamilyKinds() {
            List<ObjectKind> list = Collections.emptyList();
            if (list == null) {
              $$$reportNull$$$0(1);
            }
            return list;
          }
          @Override
          public @NotNull List<? extends ModFamily<?  extends BasicModElement>> getFamilies() {
            List<? extends ModFamily<?  extends BasicModElement>> list = Collections.emptyList();
            if (list == null) {
              $$$reportNull$$$0(2);
            }
            return list;
          }

          /**
           * The no-argument identity includes surrogate parts, being identity(true).
           */
          @Override
          public @NotNull String identity() {
            String s = identity(true);
            if (s == null) {
              $$$reportNull$$$0(3);
            }
            return s;
          }

          public @NotNull String getDisplayName() {
            String displayName = GPlumGeneratedModelUtil.getDisplayName(this);
            if (displayName == null) {
              $$$reportNull$$$0(7);
            }
            return displayName;
          }
          @Override
          public @NotNull Iterable<? extends BasicElement> getPredecessors() {
            JBIterable<? extends BasicElement> _children = GPlumGeneratedModelUtil.getPredecessors((BasicElement)this);
            if (_children == null) {
              $$$reportNull$$$0(4);
            }
            return _children;
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
          }

          public @NotNull String calculateDisplayOrder() {
            String s = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
            if (s == null) {
              $$$reportNull$$$0(5);
            }
            return s;
          }

          public @NotNull String identity(boolean includingSurrogate) {
            String s = GPlumGeneratedModelUtil.identity(this, includingSurrogate);
            if (s == null) {
              $$$reportNull$$$0(6);
            }
            return s;
          }
          /**
           * Writes only values that differ from their defaults. Omitted are ids of Long.MIN_VALUE,
           * a name of NO_NAME, false flags, null strings, a stateNumber of 0, empty lists and
           * UNKNOWN types. For example, an element with name "x" and defaultClass true, and
           * everything else at its default, produces exactly two entries: Name and DefaultClass.
           * Key strings must match those read in importProperties, or the value is lost on
           * re-import.
           */
          @Override
          public void exportProperties(@NotNull NameValueConsumer<String> consumer) {
            if (consumer == null) {
              $$$reportNull$$$0(16);
            }
            long objectId = getObjectId();
            if (objectId != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId));
            }
            String name = getName();
            if (name != null && !eq(name, ModelConsts.NO_NAME)) {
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
            if (stateNumber != 0L) {
              consumer.accept("StateNumber", PropertyConverter.export(stateNumber));
            }
            // getAmOps is declared @NotNull, so isEmpty is called without a null check. An empty
            // list is treated as the default and not written.
            List<PgAmOp> amOps = getAmOps();
            if (!amOps.isEmpty()) {
              consumer.accept("AmOps", PgGPlumBasePropertyConverter.exportListOfPgAmOp(amOps));
            }
            List<PgAmProc> amProcs = getAmProcs();
            if (!amProcs.isEmpty()) {
              consumer.accept("AmProcs", PgGPlumBasePropertyConverter.exportListOfPgAmProc(amProcs));
            }
            long accessMethodId = getAccessMethodId();
            if (accessMethodId != Long.MIN_VALUE) {
              consumer.accept("AccessMethodId", PropertyConverter.export(accessMethodId));
            }
            String accessMethodName = getAccessMethodName();
            if (accessMethodName != null) {
              consumer.accept("AccessMethodName", PropertyConverter.export(accessMethodName));
            }
            long operatorFamilyId = getOperatorFamilyId();
            if (operatorFamilyId != Long.MIN_VALUE) {
              consumer.accept("OperatorFamilyId", PropertyConverter.export(operatorFamilyId));
            }
            String operatorFamilyName = getOperatorFamilyName();
            if (operatorFamilyName != null) {
              consumer.accept("OperatorFamilyName", PropertyConverter.export(operatorFamilyName));
            }
            // A type equal to DataType.UNKNOWN is skipped, matching the default used on import.
            DataType inType = getInType();
            if (inType != null && !eq(inType, DataType.UNKNOWN)) {
              consumer.accept("InType", PropertyConverter.export(inType));
            }
            DataType keyType = getKeyType();
            if (keyType != null && !eq(keyType, DataType.UNKNOWN)) {
              consumer.accept("KeyType", PropertyConverter.export(keyType));
            }
            boolean defaultClass = isDefaultClass();
            if (defaultClass) {
              consumer.accept("DefaultClass", PropertyConverter.export(defaultClass));
            }
          }

          /**
           * Delegates to the static form so the same import logic serves any GPlumOperatorClass,
           * not only this light class.
           */
          @Override
          public void importProperties(@NotNull Map<String, String> _properties) {
            if (_properties == null) {
              $$$reportNull$$$0(17);
            }
            importProperties(this, _properties);
          }

          /**
           * Sets every property. A missing key resets that property to its default. Import
           * therefore replaces the whole state rather than merging into it, and a map holding only
           * "Name" clears the flags, ids, lists and types. Each setter runs checkFrozen, so the
           * target must not be frozen.
           */
          static void importProperties(@NotNull GPlumOperatorClass _obj, @NotNull Map<String, String> _properties) {
            if (_obj == null) {
              $$$reportNull$$$0(18);
            }
            if (_properties == null) {
              $$$reportNull$$$0(19);
            }
            // All keys are read before any setter runs. Unknown keys in the map are ignored.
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
            String amOps = _properties.get("AmOps");
            String amProcs = _properties.get("AmProcs");
            String accessMethodId = _properties.get("AccessMethodId");
            String accessMethodName = _properties.get("AccessMethodName");
            String operatorFamilyId = _properties.get("OperatorFamilyId");
            String operatorFamilyName = _properties.get("OperatorFamilyName");
            String inType = _properties.get("InType");
            String keyType = _properties.get("KeyType");
            String defaultClass = _properties.get("DefaultClass");
            // The defaults here mirror the skip conditions in exportProperties. Exporting and then
            // importing reproduces the element only while the two stay in step.
            _obj.setObjectId(objectId != null ? PropertyConverter.importLong(objectId) : Long.MIN_VALUE);
            _obj.setName(name != null ? PropertyConverter.importString(name) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(nameSurrogate != null ? PropertyConverter.importBoolean(nameSurrogate) : false);
            _obj.setNameScripted(nameScripted != null ? PropertyConverter.importBoolean(nameScripted) : false);
            _obj.setNameQuoted(nameQuoted != null ? PropertyConverter.importBoolean(nameQuoted) : false);
            _obj.setComment(comment != null ? PropertyConverter.importString(comment) : null);
            _obj.setOutdated(outdated != null ? PropertyConverter.importBoolean(outdated) : false);
            _obj.setOwner(owner != null ? PropertyConverter.importString(owner) : null);
            _obj.setFaceless(faceless != null ? PropertyConverter.importBoolean(faceless) : false);
            _obj.setStateNumber(stateNumber != null ? PropertyConverter.importLong(stateNumber) : 0L);
            // Absent lists become empty lists rather than null, keeping getAmOps and getAmProcs
            // non-null.
            _obj.setAmOps(amOps != null ? PgGPlumBasePropertyConverter.importListOfPgAmOp(amOps) : Collections.emptyList());
            _obj.setAmProcs(amProcs != null ? PgGPlumBasePropertyConverter.importListOfPgAmProc(amProcs) : Collections.emptyList());
            _obj.setAccessMethodId(accessMethodId != null ? PropertyConverter.importLong(accessMethodId) : Long.MIN_VALUE);
            _obj.setAccessMethodName(accessMethodName != null ? PropertyConverter.importString(accessMethodName) : null);
            _obj.setOperatorFamilyId(operatorFamilyId != null ? PropertyConverter.importLong(operatorFamilyId) : Long.MIN_VALUE);
            _obj.setOperatorFamilyName(operatorFamilyName != null ? PropertyConverter.importString(operatorFamilyName) : null);
            // Absent types become DataType.UNKNOWN, the same value the fields start with.
            _obj.setInType(inType != null ? PropertyConverter.importDataType(inType) : DataType.UNKNOWN);
            _obj.setKeyType(keyType != null ? PropertyConverter.importDataType(keyType) : DataType.UNKNOWN);
            _obj.setDefaultClass(defaultClass != null ? PropertyConverter.importBoolean(defaultClass) : false);
          }
        }
      }
    }
  }
}
