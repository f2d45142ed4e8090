package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DataType;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicSchema;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Postgres model built on BaseModel; META below is how instances are made, one per
 * ModelTextStorage.
 */
final class PgImplModel extends BaseModel implements PgModel {

  /**
   * Ties the Postgres dialect to the root meta object and to a factory that wraps the given text
   * storage in a new PgImplModel.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel(Dbms.POSTGRES, LightRoot.META, PgModel.class,
    textStorage -> new PgImplModel((ModelTextStorage)textStorage));

  static final class LightRoot extends LightBaseRoot implements PgRoot {
    private int myHashCode;

    /**
     * Root flags packed into one byte: a boolean at shift 2 (mask 0x4) and a nullable enum in the
     * low two bits (mask 0x3). Both start at their empty value, false and null.
     */
    private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 0x4)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 0x3));

    /**
     * Seven properties listed in the same order as the seven _DEFAULTS below, e.g. DBMS pairs with
     * Dbms.POSTGRES, OUTDATED with false and STARTUP_TIME with 0L. Reordering one array without
     * the other breaks the pairing.
     */
    static final BasicMetaProperty<?>[]
      _PROPERTIES = {LightRoot.DATE_STYLE, LightRoot.DBMS, LightRoot.GRANTS, LightRoot.OUTDATED, LightRoot.SERVER_VERSION, LightRoot.STARTUP_TIME, LightRoot.TIME_ZONES};
    static final Object[]
      _DEFAULTS = {null, Dbms.POSTGRES, PgObjectGrantController.INSTANCE.getNoGrants(), false, null, 0L, Collections.emptyMap()};
    /**
     * Null rather than an empty array: the root declares no reference properties.
     */
    static final BasicMetaReference<PgRoot, ?>[]
      _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      private int myHashCode;

      /**
       * Starts at Long.MIN_VALUE, the same value the object-id slots in _DEFAULTS hold.
       */
      private long myObjectId = Long.MIN_VALUE;

      @NotNull
      private String myName = deduplicate(ModelConsts.NO_NAME);

      @Nullable
      private String myComment = null;

      @Nullable
      private String myOwner = null;

      static final Object[]
        _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, Collections.emptySet(), false, Long.MIN_VALUE};
      static final BasicMetaReference<PgDatabase, ?>[]
        _REFERENCES = {LightDatabase.TABLESPACE_REF};

      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        static final Object[]
          _DEFAULTS = {null, false, false, PgObjectGrantController.INSTANCE.getNoGrants(), 0L, null, 0, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, false, null, 0L, false};
        static final BasicMetaReference<PgSchema, ?>[]
          _REFERENCES = null;

        static final class LightOperatorClass extends LightBaseRegularElement implements PgOperatorClass {
          static final Object[]
            _DEFAULTS = {Long.MIN_VALUE, null, Collections.emptyList(), Collections.emptyList(), null, false, false, DataType.UNKNOWN, DataType.UNKNOWN, ModelConsts.NO_NAME, false, false, false, Long.MIN_VALUE, Long.MIN_VALUE, null, false, null, 0L};
          static final long
            _INTERNAL = 266293L;
          static final BasicMetaReference<PgOperatorClass, ?>[]
            _REFERENCES = {ACCESS_METHOD_REF, OPERATOR_FAMILY_REF};
          /**
           * Registers operator classes with their constructor and property importer. The null
           * child array means this kind has no child kinds of its own.
           */
          static BasicMetaObject<PgOperatorClass> META = new BasicMetaObject(ObjectKind.OPERATOR_CLASS, PgOperatorClass.class, LightOperatorClass::new, LightOperatorClass::importProperties, (BasicMetaProperty[])_PROPERTIES, (BasicMetaReference[])_REFERENCES, _DEFAULTS, _INTERNAL, (BasicMetaObject[])null);

          @NotNull
          @Override
          public BasicMetaObject<PgOperatorClass> getMetaObject() {
            // META is static but not final, so this check still guards a later reassignment to
            // null. Index 20 maps to "getMetaObject" in the reporter below.
            BasicMetaObject object = META;
            if (object == null) {
              $$$reportNull$$$0(20);
            }
            return object;
          }

          private static void $$$reportNull$$$0(int index) {
            String message;
            switch (index) {
              case 9: 
              case 13: 
              case 15: 
              case 16: 
              case 17: 
              case 18: 
              case 19: {
                message = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
                break;
              }
              default: {
                message = "@NotNull method %s.%s must not return null";
                break;
              }
            }
            // Must equal the number of placeholders in the chosen message: three for a parameter,
            // two for a return value. Otherwise String.format throws or ignores an argument.
            int argCount = index == 9 || index == 13 || index == 15 || index == 16 || index == 17 || index == 18 || index == 19 ? 3 : 2;
            Object[] args = new Object[argCount];
            // First placeholder: the parameter name for argument checks, the class name for return
            // checks.
            switch (index) {
              default: {
                args[0] = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema$LightOperatorClass";
                break;
              }
              case 9: {
                args[0] = "name";
                break;
              }
              case 13: {
                args[0] = "inType";
                break;
              }
              case 15: {
                args[0] = "keyType";
                break;
              }
              case 16: {
                args[0] = "consumer";
                break;
              }
              case 17: 
              case 19: {
                args[0] = "_properties";
                break;
              }
              // Last case in the switch, so the missing break changes nothing. A case added after
              // it would need one.
              case 18: {
                args[0] = "_obj";
              }
            }
            // Second placeholder: the method name for return checks, the class name for argument
            // checks.
            switch (index) {
              default: {
                args[1] = "getKind";
                break;
              }
              case 1: {
                args[1] = "getFamilyKinds";
                break;
              }
              case 2: {
                args[1] = "getFamilies";
                break;
              }
              case 3: 
              case 6: {
                args[1] = "identity";
                break;
              }
              case 4: {
                args[1] = "getPredecessors";
                break;
              }
              case 5: {
                args[1] = "calculateDisplayOrder";
                break;
              }
              case 7: {
                args[1] = "getDisplayName";
                break;
              }
              case 8: {
                args[1] = "getName";
                break;
              }
              case 10: {
                args[1] = "getAmOps";
                break;
              }
              case 11: {
                args[1] = "getAmProcs";
                break;
              }
              case 12: {
                args[1] = "getInType";
                break;
              }
              case 14: {
                args[1] = "getKeyType";
                break;
              }
              case 20: {
                args[1] = "getMetaObject";
                break;
              }
              case 9: 
              case 13: 
              case 15: 
              case 16: 
              case 17: 
              case 18: 
              case 19: {
                args[1] = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema$LightOperatorClass";
              }
            }
            // Third slot exists only for argument checks and holds the method that received the
            // null.
            switch (index) {
              case 9: {
                args[2] = "setName";
                break;
              }
              case 13: {
                args[2] = "setInType";
                break;
              }
              case 15: {
                args[2] = "setKeyType";
                break;
              }
              case 16: {
                args[2] = "exportProperties";
                break;
              }
              case 17: 
              case 18: 
              case 19: {
                args[2] = "importProperties";
              }
            }
            String formatted = String.format(message, args);
            // Return-value indices throw here. The parameter indices fall through the empty cases
            // to the IllegalArgumentException below.
            switch (index) {
              default: {
                throw new IllegalStateException(formatted);
              }
              case 9: 
              case 13: 
              case 15: 
              case 16: 
              case 17: 
              case 18: 
              case 19:
            }
            throw new IllegalArgumentException(formatted);
          }
        }

        /**
         * A schema's child kinds. Reading each nested META here initializes that nested class
         * first, so none of these entries is still null.
         */
        static BasicMetaObject<PgSchema> META = new BasicMetaObject(ObjectKind.SCHEMA, PgSchema.class, LightSchema::new, LightSchema::importProperties, (BasicMetaProperty[])_PROPERTIES, (BasicMetaReference[])_REFERENCES,
                                                                      _DEFAULTS, 32283L, new BasicMetaObject[]{
            LightSequence.META,
            LightDefType.META,
            LightLocalTable.META,
            LightForeignTable.META,
            LightView.META,
            LightMatView.META,
            LightRoutine.META,
            LightAggregate.META,
            LightOperator.META,
            LightCollation.META,
            LightOperatorFamily.META,
            LightOperatorClass.META
          });

        @NotNull
        @Override
        public BasicMetaObject<PgSchema> getMetaObject() {
          // As with operator classes, META is reassignable. Index 28 maps to "getMetaObject".
          BasicMetaObject object = META;
          if (object == null) {
            $$$reportNull$$$0(28);
          }
          return object;
        }

        /**
         * Same scheme as the operator-class reporter. Here the parameter indices are 21 and 23 to
         * 27, and all others report a null return value.
         */
        private static void $$$reportNull$$$0(int index) {
          String message;
          switch (index) {
            case 21: 
            case 23: 
            case 24: 
            case 25: 
            case 26: 
            case 27: {
              message = "Argument for @NotNull parameter '%s' of %s.%s must not be null";
              break;
            }
            default: {
              message = "@NotNull method %s.%s must not return null";
              break;
            }
          }
          // Three placeholders for the parameter message, two for the return message.
          int argCount = index == 21 || index == 23 || index == 24 || index == 25 || index == 26 || index == 27 ? 3 : 2;
          Object[] args = new Object[argCount];
          switch (index) {
            default: {
              args[0] = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema";
              break;
            }
            case 21: {
              args[0] = "name";
              break;
            }
            case 23: {
              args[0] = "grants";
              break;
            }
            case 24: {
              args[0] = "consumer";
              break;
            }
            case 25: 
            case 27: {
              args[0] = "_properties";
              break;
            }
            // Last case, so falling off the end is harmless.
            case 26: {
              args[0] = "_obj";
            }
          }
          switch (index) {
            default: {
              args[1] = "getKind";
              break;
            }
            case 1: {
              args[1] = "getFamilyKinds";
              break;
            }
            case 2: {
              args[1] = "getFamilies";
              break;
            }
            case 3: {
              args[1] = "getSequences";
              break;
            }
            case 4: {
              args[1] = "getDefTypes";
              break;
            }
            case 5: {
              args[1] = "getTables";
              break;
            }
            case 6: {
              args[1] = "getForeignTables";
              break;
            }
            case 7: {
              args[1] = "getViews";
              break;
            }
            case 8: {
              args[1] = "getMatViews";
              break;
            }
            case 9: {
              args[1] = "getRoutines";
              break;
            }
            case 10: {
              args[1] = "getAggregates";
              break;
            }
            case 11: {
              args[1] = "getOperators";
              break;
            }
            case 12: {
              args[1] = "getCollations";
              break;
            }
            case 13: {
              args[1] = "getOperatorFamilies";
              break;
            }
            case 14: {
              args[1] = "getOperatorClasses";
              break;
            }
            case 15: 
            case 18: {
              args[1] = "identity";
              break;
            }
            case 16: {
              args[1] = "getPredecessors";
              break;
            }
            case 17: {
              args[1] = "calculateDisplayOrder";
              break;
            }
            case 19: {
              args[1] = "getDisplayName";
              break;
            }
            case 20: {
              args[1] = "getName";
              break;
            }
            case 22: {
              args[1] = "getGrants";
              break;
            }
            case 28: {
              args[1] = "getMetaObject";
              break;
            }
            case 21: 
            case 23: 
            case 24: 
            case 25: 
            case 26: 
            case 27: {
              args[1] = "com/intellij/database/dialects/postgres/model/PgImplModel$LightRoot$LightDatabase$LightSchema";
            }
          }
          switch (index) {
            case 21: {
              args[2] = "setName";
              break;
            }
            case 23: {
              args[2] = "setGrants";
              break;
            }
            case 24: {
              args[2] = "exportProperties";
              break;
            }
            case 25: 
            case 26: 
            case 27: {
              args[2] = "importProperties";
            }
          }
          String formatted = String.format(message, args);
          // Only indices 21 and 23 to 27 reach the IllegalArgumentException. All others throw
          // IllegalStateException.
          switch (index) {
            default: {
              throw new IllegalStateException(formatted);
            }
            case 21: 
            case 23: 
            case 24: 
            case 25: 
            case 26: 
            case 27:
          }
          throw new IllegalArgumentException(formatted);
        }
      }

      /**
       * Top-level element with no parent, parent family or schema. It lists SERVER as a family
       * kind, yet getFamilies() is empty, getForeignServers() yields NullFamily and hasChildren()
       * is false, so no children are held here.
       */
      static final class LightForeignDataWrapper extends LightBaseRegularElement implements PgForeignDataWrapper {
        @NotNull
        @Override
        public ObjectKind getKind() {
          ObjectKind objectKind = ObjectKind.FOREIGN_DATA_WRAPPER;
          // A constant from the enum, so the check cannot fire.
          if (objectKind == null) {
            $$$reportNull$$$0(0);
          }
          return objectKind;
        }

        @Nullable
        @Override
        public Database getParent() {
          return null;
        }

        @Nullable
        @Override
        public ModNamingIdentifyingFamily<PgForeignDataWrapper> getParentFamily() {
          return null;
        }

        @Override
        public BasicSchema getSchema() {
          return null;
        }

        @Override
        @NotNull
        public List<ObjectKind> getFamilyKinds() {
          // singletonList never returns null. The check only reports, it never triggers.
          List list = Collections.singletonList(ObjectKind.SERVER);
          if (list == null) {
            $$$reportNull$$$0(1);
          }
          return list;
        }

        @Override
        @NotNull
        public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
          List list = Collections.emptyList();
          if (list == null) {
            $$$reportNull$$$0(2);
          }
          return list;
        }

        private int myHashCode;

        protected void setStoredHashCode(int _hashCode) {
          myHashCode = _hashCode;
        }

        public int getStoredHashCode() {
          return myHashCode;
        }

        @NotNull
        @Override
        public ModNamingIdentifyingFamily<PgForeignServer> getForeignServers() {
          // NullFamily serves every family type, hence the raw cast on return.
          NullFamily family = NullFamily.INSTANCE;
          if (family == null) {
            $$$reportNull$$$0(3);
          }
          return (ModNamingIdentifyingFamily)family;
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

        public boolean hasChildren() {
          return false;
        }

        /**
         * Five booleans in one byte, all false at first: bit 4 nameSurrogate, bit 3 nameScripted,
         * bit 2 nameQuoted, bit 1 outdated, bit 0 faceless. Each mask equals 1 << shift (0x10 = 1
         * << 4), and each setter rewrites only its own mask, so the flags stay independent.
         */
        private byte _compact0 = (byte)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4 ,0x10)
                                                                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3 ,0x8)
                                                                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2 ,0x4)
                                                                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 1 ,0x2)
                                                                                         | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 0 ,0x1));

        private long myObjectId = Long.MIN_VALUE;

        @Override
        public long getObjectId() {
          return myObjectId;
        }

        @Override
        public void setObjectId(long objectId) {
          // Every setter calls checkFrozen() before assigning. If it throws, the field keeps its
          // old value.
          checkFrozen();
          myObjectId = objectId;
        }

        @NotNull
        private String myName = deduplicate(ModelConsts.NO_NAME);

        @NotNull
        @Override
        public String getName() {
          String _field = myName;
          if (_field == null) {
            $$$reportNull$$$0(9);
          }
          return _field;
        }

        @Override
        public void setName(@NotNull String name) {
          // The null check runs before checkFrozen(), so a null name is reported even on a frozen
          // element.
          if (name == null) {
            $$$reportNull$$$0(10);
          }
          checkFrozen();
          // Names are stored deduplicated, matching the initial value.
          myName = deduplicate(name);
        }

        @Override
        public boolean isNameSurrogate() {
          // Reads bit 4 (mask 0x10), the same slot setNameSurrogate writes.
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 4, 0x10));
        }

        @Override
        public void setNameSurrogate(boolean nameSurrogate) {
          checkFrozen();
          // The cast back to byte is safe because every mask used fits in the low five bits.
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 4, 0x10);
        }

        @Override
        public boolean isNameScripted() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 3, 0x8));
        }

        @Override
        public void setNameScripted(boolean nameScripted) {
          checkFrozen();
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 3, 0x8);
        }

        @Override
        public boolean isNameQuoted() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 2, 0x4));
        }

        @Override
        public void setNameQuoted(boolean nameQuoted) {
          checkFrozen();
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 2, 0x4);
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
          // The nullable variant, since a comment may be absent.
          myComment = deduplicateNullable(comment);
        }

        @Override
        public boolean isOutdated() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 1, 0x2));
        }

        @Override
        public void setOutdated(boolean outdated) {
          checkFrozen();
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 1, 0x2);
        }

        /**
         * Starts at 0, unlike the object id, which starts at Long.MIN_VALUE.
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
          // Owner may be null and is stored deduplicated like the other text fields.
          myOwner = deduplicateNullable(owner);
        }

        @Override
        public boolean isFaceless() {
          return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 0, 0x1));
        }

        @Override
        public void setFaceless(boolean faceless) {
          checkFrozen();
          _compact0 = (byte)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(faceless), 0, 0x1);
        }

        @Override
        public boolean isAutoCreated() {
          return PgGeneratedModelUtil.getAutoCreated(this);
        }

        @Nullable
        private String myHandler = null;

        @Override
        @Nullable
        public String getHandler() {
          return myHandler;
        }

        @Override
        public void setHandler(@Nullable String handler) {
          checkFrozen();
          myHandler = deduplicateNullable(handler);
        }

        @Nullable
        private String myHandlerSchema = null;

        @Override
        @Nullable
        public String getHandlerSchema() {
          return myHandlerSchema;
        }

        @Override
        public void setHandlerSchema(@Nullable String _handlerSchema) {
          checkFrozen();
          // Nullable and deduplicated. It is stored apart from the handler name, and each is set
          // on its own.
          myHandlerSchema = deduplicateNullable(_handlerSchema);
        }

        @Nullable
        @Override
        public PgRoutine getHandlerRef() {
          return null;
        }

        @Nullable
        private String myValidator = null;

        @Override
        @Nullable
        public String getValidator() {
          return myValidator;
        }

        @Override
        public void setValidator(@Nullable String validator) {
          checkFrozen();
          myValidator = deduplicateNullable(validator);
        }

        @Nullable
        private String myValidatorSchema = null;

        @Override
        @Nullable
        public String getValidatorSchema() {
          return myValidatorSchema;
        }

        @Override
        public void setValidatorSchema(@Nullable String _validatorSchema) {
          checkFrozen();
          myValidatorSchema = deduplicateNullable(_validatorSchema);
        }

        @Nullable
        @Override
        public PgRoutine getValidatorRef() {
          return null;
        }

        /**
         * Never null. It starts as the empty list passed through immutable(), as every assigned
         * list does.
         */
        @NotNull
        private List<String> myOptions = immutable(Collections.emptyList());

        @NotNull
        @Override
        public List<String> getOptions() {
          List<String> _field = myOptions;
          if (_field == null) {
            $$$reportNull$$$0(11);
          }
          return _field;
        }

        @Override
        public void setOptions(@Nullable List<String> options) {
          checkFrozen();
          // Accepts null, but getOptions() is declared @NotNull, so immutable() must turn null
          // into a non-null list.
          myOptions = immutable(options);
        }

        /**
         * Varargs form goes through the list setter, so it gets the same checkFrozen() and
         * immutable() handling.
         */
        public void setOptions(String... options) {
          setOptions(Arrays.asList(options));
        }

        @NotNull
        public String calculateDisplayOrder() {
          String displayOrder = PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
          if (displayOrder == null) {
            $$$reportNull$$$0(6);
          }
          return displayOrder;
        }

        @NotNull
        public String identity(boolean includingSurrogate) {
          // includingSurrogate decides whether surrogate naming counts toward the identity string.
          String identity = PgGeneratedModelUtil.identity((BasicElement)this, includingSurrogate);
          if (identity == null) {
            $$$reportNull$$$0(7);
          }
          return identity;
        }

        @NotNull
        public String getDisplayName() {
          String displayName = PgGeneratedModelUtil.getDisplayName(this);
          if (displayName == null) {
            $$$reportNull$$$0(8);
          }
          return displayName;
        }

        @Override
        @NotNull
        public Iterable<? extends BasicElement> getPredecessors() {
          JBIterable predecessors = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
          if (predecessors == null) {
            $$$reportNull$$$0(5);
          }
          return predecessors;
        }

        @NotNull
        @Override
        public String identity() {
          // The no-argument form always includes surrogates.
          String identity = this.identity(true);
          if (identity == null) {
            $$$reportNull$$$0(4);
          }
          return identity;
        }

        @Override
        public boolean isElementSurrogate() {
          return PgGeneratedModelUtil.isElementSurrogate(this);
        }
      }
    }
  }
}
