package com.intellij.database.dialects.postgres.model;

import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmOp;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgAmProc;
import com.intellij.database.dialects.postgresgreenplumbase.model.properties.PgGPlumBasePropertyConverter;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.NameValueConsumer;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The unchecked casts on the results of immutable and the raw List cast in getFamilies rely on
 * this suppression.
 */
@SuppressWarnings("unchecked")
final class PgImplModel extends BaseModel implements PgModel {

  /**
   * Root element of the model. Its _compact0 byte holds a boolean at shift 2 with mask 4 and a
   * nullable enum at shift 0 with mask 3. The enum therefore spans bits 0 and 1, giving at most
   * four codes, and must stay clear of bit 2.
   */
  static final class LightRoot extends BaseModel.LightBaseRoot implements PgRoot {

    private int myHashCode;

    ////////// properties

    private byte _compact0 = (byte)(
      PropertyConverter.prepareCompact(PropertyConverter.compactBoolean  (false), 2, 4) |
      PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null) , 0, 3)
    );


    /**
     * Entries are in alphabetical order of constant name.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[] {
      LightRoot.DATE_STYLE,
      LightRoot.DBMS,
      LightRoot.GRANTS,
      LightRoot.OUTDATED,
      LightRoot.SERVER_VERSION,
      LightRoot.STARTUP_TIME,
      LightRoot.TIME_ZONES,
    };


    /**
     * Database element of the root. As in the other elements here, Long.MIN_VALUE marks an unset
     * object id, and the name starts as the deduplicated NO_NAME.
     */
    static final class LightDatabase extends BaseModel.LightBaseRegularElement implements PgDatabase {

      private int myHashCode;


      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = PgImplModel.deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      @Nullable
      private String myOwner = null;



      /**
       * Schema element inside a database. Its id, name, comment, state number and owner start from
       * the same defaults as the operator class below.
       */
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



        /**
         * Operator class element, nested under root, database and schema. Scalar properties are
         * plain fields, and its six boolean flags are packed into the single byte _compact0.
         */
        static final class LightOperatorClass extends BaseModel.LightBaseRegularElement implements PgOperatorClass {

          private int myHashCode;


          /**
           * Long.MIN_VALUE marks an id that is not set. Export skips it, and import restores it
           * when the key is missing.
           */
          private long myObjectId = Long.MIN_VALUE;

          @Override
          public long getObjectId() {
            return myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            checkFrozen();
            myObjectId = objectId;
          }

          /**
           * The default name goes through deduplicate like every value passed to setName. Export
           * compares against NO_NAME to leave this default out.
           */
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
            myName = PgImplModel.deduplicate(name);
          }

          /**
           * The six flags share _compact0, each with its own shift and mask, where the mask is
           * always 1 << shift: default class 0/1, faceless 1/2, outdated 2/4, name quoted 3/8,
           * name scripted 4/16, name surrogate 5/32. A getter and its setter must use the same
           * pair. A new flag needs a bit no other flag uses, and six of the eight are taken.
           */
          @Override
          public boolean isNameSurrogate() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 5, 32));
          }

          /**
           * The result is cast back to byte, so every mask used on _compact0 must fit in the low
           * eight bits, as 32 = 1 << 5 does.
           */
          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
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
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 4));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 2, 4);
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
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 2));
          }

          @Override
          public void setFaceless(boolean faceless) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 1, 2);
          }

          /**
           * 0 is the default state number. Export omits it and import restores it for a missing
           * key.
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

          ////////// properties


          @NotNull
          private List<PgAmOp> myAmOps = (List<PgAmOp>)PgImplModel.immutable(Collections.<PgAmOp>emptyList());

          @Override
          @NotNull
          public List<PgAmOp> getAmOps() {
            return myAmOps;
          }

          @Override
          public void setAmOps(@Nullable List<PgAmOp> amOps) {
            checkFrozen();
            myAmOps = (List<PgAmOp>)PgImplModel.immutable(amOps);
          }

          /**
           * The varargs overload delegates to the list setter, so checkFrozen and the immutable
           * wrapping happen in one place. A null array makes Arrays.asList throw
           * NullPointerException before that setter runs.
           */
          @Override
          public void setAmOps(PgAmOp... amOps) {
            setAmOps(Arrays.asList(amOps));
          }

          @NotNull
          private List<PgAmProc> myAmProcs = (List<PgAmProc>)PgImplModel.immutable(Collections.<PgAmProc>emptyList());

          @Override
          @NotNull
          public List<PgAmProc> getAmProcs() {
            return myAmProcs;
          }

          @Override
          public void setAmProcs(@Nullable List<PgAmProc> amProcs) {
            checkFrozen();
            myAmProcs = (List<PgAmProc>)PgImplModel.immutable(amProcs);
          }

          @Override
          public void setAmProcs(PgAmProc... amProcs) {
            setAmProcs(Arrays.asList(amProcs));
          }

          /**
           * Same unset marker as the object id. The id and the access method name are separate
           * fields, and neither setter changes the other.
           */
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

          @Nullable
          private String myAccessMethodName = null;

          @Override
          @Nullable
          public String getAccessMethodName() {
            return myAccessMethodName;
          }

          /**
           * Strings set on this element pass through deduplicateNullable, as the comment and owner
           * do. Long and DataType values are stored as given.
           */
          @Override
          public void setAccessMethodName(@Nullable String accessMethodName) {
            checkFrozen();
            myAccessMethodName = PgImplModel.deduplicateNullable(accessMethodName);
          }

          /**
           * Same unset marker as the object id. The id and the operator family name are separate
           * fields.
           */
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

          @Nullable
          private String myOperatorFamilyName = null;

          @Override
          @Nullable
          public String getOperatorFamilyName() {
            return myOperatorFamilyName;
          }

          @Override
          public void setOperatorFamilyName(@Nullable String operatorFamilyName) {
            checkFrozen();
            myOperatorFamilyName = PgImplModel.deduplicateNullable(operatorFamilyName);
          }

          /**
           * UNKNOWN is the default for both the in type and the key type. It comes from the field
           * initializer or from import when the key is missing, and export leaves it out.
           */
          @NotNull
          private DataType myInType = DataType.UNKNOWN;

          @Override
          @NotNull
          public DataType getInType() {
            return myInType;
          }

          @Override
          public void setInType(@NotNull DataType inType) {
            checkFrozen();
            myInType = inType;
          }

          @NotNull
          private DataType myKeyType = DataType.UNKNOWN;

          @Override
          @NotNull
          public DataType getKeyType() {
            return myKeyType;
          }

          @Override
          public void setKeyType(@NotNull DataType keyType) {
            checkFrozen();
            myKeyType = keyType;
          }

          @Override
          public boolean isDefaultClass() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 1));
          }

          @Override
          public void setDefaultClass(boolean defaultClass) {
            checkFrozen();
            _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(defaultClass), 0, 1);
          }

          ////////// children

          @Override
          @Nullable
          public PgAccessMethod getAccessMethod() {
            // Always null here. This element keeps only the access method id and name, not a
            // resolved element.
            return null;
          }

          @Override
          @Nullable
          public PgOperatorFamily getOperatorFamily() {
            // Always null here. Only the operator family id and name are kept.
            return null;
          }

          ////////// misc.

          @NotNull
          @Override
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            // The cast through raw List lets the empty list match the nested wildcard return type.
            // This element has no families, which agrees with hasChildren returning false.
            return (List<? extends ModFamily<? extends BasicModElement>>)((List)Collections.emptyList());
          }

          public boolean hasChildren() {
            return false;
          }


          //
          // nested interfaces implementations
          //

          ////////// com.intellij.database.model.basic.BasicElement
          protected void setStoredHashCode(int hashCode) {
            // Only stores the value. myHashCode stays 0 until this is called.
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
            // Same as identity(true), so the surrogate part is included.
            return identity(true);
          }

          @NotNull
          @Override
          public Iterable<? extends BasicElement> getPredecessors() {
            return PgGeneratedModelUtil.getPredecessors((BasicElement)this);
          }

          @NotNull
          @Override
          public boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }

          //
          // standard declarations
          //

          ////////// com.intellij.database.model.basic.BasicElement

          @NotNull
          public String calculateDisplayOrder() {
            return PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          }

          @NotNull
          public String identity(boolean includingSurrogate) {
            return PgGeneratedModelUtil.identity(this, includingSurrogate);
          }

          ////////// com.intellij.database.model.basic.BasicNamed

          @NotNull
          public String getDisplayName() {
            return PgGeneratedModelUtil.getDisplayName(this);
          }

          ////////// com.intellij.database.model.basic.BasicModNamed

          @Override
          public boolean isAutoCreated() {
            return PgGeneratedModelUtil.getAutoCreated(this);
          }


          //
          // Exporting/importing properties
          //
          @Override
          public void exportProperties(@NotNull final NameValueConsumer<String> consumer) {
            long objectId0_ = getObjectId();
            if (objectId0_ != Long.MIN_VALUE) {
              consumer.accept("ObjectId", PropertyConverter.export(objectId0_));
            }
            String name1_ = getName();
            if (name1_ != null && !PgImplModel.eq(name1_, ModelConsts.NO_NAME)) {
              consumer.accept("Name", PropertyConverter.export(name1_));
            }
            boolean isNameSurrogate2_ = isNameSurrogate();
            if (isNameSurrogate2_) {
              consumer.accept("NameSurrogate", PropertyConverter.export(isNameSurrogate2_));
            }
            boolean isNameScripted3_ = isNameScripted();
            if (isNameScripted3_) {
              consumer.accept("NameScripted", PropertyConverter.export(isNameScripted3_));
            }
            boolean isNameQuoted4_ = isNameQuoted();
            if (isNameQuoted4_) {
              consumer.accept("NameQuoted", PropertyConverter.export(isNameQuoted4_));
            }
            String comment5_ = getComment();
            if (comment5_ != null) {
              consumer.accept("Comment", PropertyConverter.export(comment5_));
            }
            boolean isOutdated6_ = isOutdated();
            if (isOutdated6_) {
              consumer.accept("Outdated", PropertyConverter.export(isOutdated6_));
            }
            String owner7_ = getOwner();
            if (owner7_ != null) {
              consumer.accept("Owner", PropertyConverter.export(owner7_));
            }
            boolean isFaceless8_ = isFaceless();
            if (isFaceless8_) {
              consumer.accept("Faceless", PropertyConverter.export(isFaceless8_));
            }
            long stateNumber9_ = getStateNumber();
            if (stateNumber9_ != 0) {
              consumer.accept("StateNumber", PropertyConverter.export(stateNumber9_));
            }
            // The list getters are @NotNull and start from an empty list, so emptiness alone
            // decides whether a list is written.
            List<PgAmOp> amOps10_ = getAmOps();
            if (!amOps10_.isEmpty()) {
              consumer.accept("AmOps", PgGPlumBasePropertyConverter.exportListOfPgAmOp(amOps10_));
            }
            List<PgAmProc> amProcs11_ = getAmProcs();
            if (!amProcs11_.isEmpty()) {
              consumer.accept("AmProcs", PgGPlumBasePropertyConverter.exportListOfPgAmProc(amProcs11_));
            }
            long accessMethodId12_ = getAccessMethodId();
            if (accessMethodId12_ != Long.MIN_VALUE) {
              consumer.accept("AccessMethodId", PropertyConverter.export(accessMethodId12_));
            }
            String accessMethodName13_ = getAccessMethodName();
            if (accessMethodName13_ != null) {
              consumer.accept("AccessMethodName", PropertyConverter.export(accessMethodName13_));
            }
            long operatorFamilyId14_ = getOperatorFamilyId();
            if (operatorFamilyId14_ != Long.MIN_VALUE) {
              consumer.accept("OperatorFamilyId", PropertyConverter.export(operatorFamilyId14_));
            }
            String operatorFamilyName15_ = getOperatorFamilyName();
            if (operatorFamilyName15_ != null) {
              consumer.accept("OperatorFamilyName", PropertyConverter.export(operatorFamilyName15_));
            }
            DataType inType16_ = getInType();
            if (inType16_ != null && !PgImplModel.eq(inType16_, DataType.UNKNOWN)) {
              consumer.accept("InType", PropertyConverter.export(inType16_));
            }
            DataType keyType17_ = getKeyType();
            if (keyType17_ != null && !PgImplModel.eq(keyType17_, DataType.UNKNOWN)) {
              consumer.accept("KeyType", PropertyConverter.export(keyType17_));
            }
            boolean isDefaultClass18_ = isDefaultClass();
            if (isDefaultClass18_) {
              consumer.accept("DefaultClass", PropertyConverter.export(isDefaultClass18_));
            }
          }

          @Override
          public void importProperties(@NotNull final Map<String, String> _properties) {
            importProperties(this, _properties);
          }

          /**
           * Static so it can fill any PgOperatorClass through the interface setters. On this class
           * each of those setters calls checkFrozen before it changes a field.
           */
          static void importProperties(@NotNull PgOperatorClass _obj, @NotNull final Map<String, String> _properties) {
            String objectId0_ = _properties.get("ObjectId");
            String name1_ = _properties.get("Name");
            String isNameSurrogate2_ = _properties.get("NameSurrogate");
            String isNameScripted3_ = _properties.get("NameScripted");
            String isNameQuoted4_ = _properties.get("NameQuoted");
            String comment5_ = _properties.get("Comment");
            String isOutdated6_ = _properties.get("Outdated");
            String owner7_ = _properties.get("Owner");
            String isFaceless8_ = _properties.get("Faceless");
            String stateNumber9_ = _properties.get("StateNumber");
            String amOps10_ = _properties.get("AmOps");
            String amProcs11_ = _properties.get("AmProcs");
            String accessMethodId12_ = _properties.get("AccessMethodId");
            String accessMethodName13_ = _properties.get("AccessMethodName");
            String operatorFamilyId14_ = _properties.get("OperatorFamilyId");
            String operatorFamilyName15_ = _properties.get("OperatorFamilyName");
            String inType16_ = _properties.get("InType");
            String keyType17_ = _properties.get("KeyType");
            String isDefaultClass18_ = _properties.get("DefaultClass");
            // Every property is set, including those whose key is absent, so an import replaces
            // the whole state rather than merging into it. All values are read from the map before
            // the first setter runs.
            _obj.setObjectId(objectId0_ != null ? PropertyConverter.importLong(objectId0_) : Long.MIN_VALUE);
            _obj.setName(name1_ != null ? PropertyConverter.importString(name1_) : ModelConsts.NO_NAME);
            _obj.setNameSurrogate(isNameSurrogate2_ != null ? PropertyConverter.importBoolean(isNameSurrogate2_) : false);
            _obj.setNameScripted(isNameScripted3_ != null ? PropertyConverter.importBoolean(isNameScripted3_) : false);
            _obj.setNameQuoted(isNameQuoted4_ != null ? PropertyConverter.importBoolean(isNameQuoted4_) : false);
            _obj.setComment(comment5_ != null ? PropertyConverter.importString(comment5_) : null);
            _obj.setOutdated(isOutdated6_ != null ? PropertyConverter.importBoolean(isOutdated6_) : false);
            _obj.setOwner(owner7_ != null ? PropertyConverter.importString(owner7_) : null);
            _obj.setFaceless(isFaceless8_ != null ? PropertyConverter.importBoolean(isFaceless8_) : false);
            _obj.setStateNumber(stateNumber9_ != null ? PropertyConverter.importLong(stateNumber9_) : 0);
            _obj.setAmOps(amOps10_ != null ? PgGPlumBasePropertyConverter.importListOfPgAmOp(amOps10_) : Collections.<PgAmOp>emptyList());
            _obj.setAmProcs(amProcs11_ != null ? PgGPlumBasePropertyConverter.importListOfPgAmProc(amProcs11_) : Collections.<PgAmProc>emptyList());
            _obj.setAccessMethodId(accessMethodId12_ != null ? PropertyConverter.importLong(accessMethodId12_) : Long.MIN_VALUE);
            _obj.setAccessMethodName(accessMethodName13_ != null ? PropertyConverter.importString(accessMethodName13_) : null);
            _obj.setOperatorFamilyId(operatorFamilyId14_ != null ? PropertyConverter.importLong(operatorFamilyId14_) : Long.MIN_VALUE);
            _obj.setOperatorFamilyName(operatorFamilyName15_ != null ? PropertyConverter.importString(operatorFamilyName15_) : null);
            _obj.setInType(inType16_ != null ? PropertyConverter.importDataType(inType16_) : DataType.UNKNOWN);
            _obj.setKeyType(keyType17_ != null ? PropertyConverter.importDataType(keyType17_) : DataType.UNKNOWN);
            _obj.setDefaultClass(isDefaultClass18_ != null ? PropertyConverter.importBoolean(isDefaultClass18_) : false);
          }


          ////////// properties

          private byte _compact0 = (byte)(
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean  (false), 5, 32) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean  (false), 4, 16) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean  (false), 3, 8) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean  (false), 2, 4) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean  (false), 1, 2) |
            PropertyConverter.prepareCompact(PropertyConverter.compactBoolean  (false), 0, 1)
          );


          /**
           * Entries are in alphabetical order of constant name and cover all nineteen properties
           * that export and import handle.
           */
          static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[] {
            LightOperatorClass.ACCESS_METHOD_ID,
            LightOperatorClass.ACCESS_METHOD_NAME,
            LightOperatorClass.AM_OPS,
            LightOperatorClass.AM_PROCS,
            LightOperatorClass.COMMENT,
            LightOperatorClass.DEFAULT_CLASS,
            LightOperatorClass.FACELESS,
            LightOperatorClass.IN_TYPE,
            LightOperatorClass.KEY_TYPE,
            LightOperatorClass.NAME,
            LightOperatorClass.NAME_QUOTED,
            LightOperatorClass.NAME_SCRIPTED,
            LightOperatorClass.NAME_SURROGATE,
            LightOperatorClass.OBJECT_ID,
            LightOperatorClass.OPERATOR_FAMILY_ID,
            LightOperatorClass.OPERATOR_FAMILY_NAME,
            LightOperatorClass.OUTDATED,
            LightOperatorClass.OWNER,
            LightOperatorClass.STATE_NUMBER,
          };

        } // LightOperatorClass


      } // LightSchema


    } // LightDatabase


  } // LightRoot


} // PgImplModel
