package com.intellij.database.dialects.greenplum.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.dialects.postgresbase.model.properties.PgVolatilityKind;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.DasRoutine;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ModelTextStorage;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicOverloadable;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;
import com.intellij.database.model.properties.PropertyConverter;
import com.intellij.database.model.properties.SourceError;
import com.intellij.util.containers.JBIterable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GPlumImplModel extends BaseModel implements GPlumModel {
  /**
   * The factory casts its argument to ModelTextStorage, so passing any other storage type fails
   * with a ClassCastException when a model is created.
   */
  public static final BasicMetaModel<GPlumModel> META = new BasicMetaModel(
    Dbms.GREENPLUM, LightRoot.META, GPlumModel.class,
    (ts) -> new GPlumImplModel((ModelTextStorage) ts)
  );

  static final class LightRoot extends LightBaseRoot implements GPlumRoot {
    private int myHashCode;
    // packed flags: outdated (bit 2) and a nullable enum (bits 0-1)
    private byte _compact0 = (byte) (PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                     | PropertyConverter.prepareCompact(PropertyConverter.compactNullableEnum(null), 0, 3));

    /**
     * These properties are listed alphabetically, and _DEFAULTS is read by the same index.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[] {
      DATE_STYLE,
      DBMS,
      GRANTS,
      OUTDATED,
      SERVER_VERSION,
      STARTUP_TIME,
      TIME_ZONES,
    };

    /**
     * Entry i is the default of _PROPERTIES[i]. For example, index 3 is OUTDATED and defaults to
     * false, which matches the false packed into bit 2 of _compact0. Reordering either array
     * without the other shifts every default onto the wrong property.
     */
    static final Object[] _DEFAULTS = new Object[] {
      null,
      Dbms.GREENPLUM,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap(),
    };

    /**
     * The root declares no references, and the field is null rather than an empty array.
     */
    static final BasicMetaReference<GPlumRoot, ?>[] _REFERENCES = null;

    static final class LightDatabase extends LightBaseRegularElement implements GPlumDatabase {
      private int myHashCode;
      private long myObjectId = Long.MIN_VALUE;
      @NotNull private String myName = deduplicate(ModelConsts.NO_NAME);
      @Nullable private String myComment = null;
      @Nullable private String myOwner = null;

      /**
       * Long.MIN_VALUE here matches the initial myObjectId. NO_NAME matches the initial myName.
       * Both must be kept in step with the field initializers.
       */
      static final Object[] _DEFAULTS = new Object[] {
        null,
        false,
        false,
        PgObjectGrantController.INSTANCE.getNoGrants(),
        0L,
        ModelConsts.NO_NAME,
        false,
        false,
        false,
        Long.MIN_VALUE,
        false,
        null,
        Collections.emptySet(),
        false,
        Long.MIN_VALUE,
      };

      static final BasicMetaReference<GPlumDatabase, ?>[] _REFERENCES = new BasicMetaReference[] {
        TABLESPACE_REF,
      };

      static final class LightSchema extends LightBaseRegularElement implements GPlumSchema {
        private int myHashCode;
        private long myObjectId = Long.MIN_VALUE;
        @NotNull private String myName = deduplicate(ModelConsts.NO_NAME);
        @Nullable private String myComment = null;
        private long myStateNumber = 0L;
        @Nullable private String myOwner = null;

        static final Object[] _DEFAULTS = new Object[] {
          null,
          false,
          false,
          PgObjectGrantController.INSTANCE.getNoGrants(),
          0L,
          null,
          0,
          ModelConsts.NO_NAME,
          false,
          false,
          false,
          Long.MIN_VALUE,
          false,
          null,
          0L,
          false,
        };

        /**
         * Like the root, a schema declares no references, so the field is null.
         */
        static final BasicMetaReference<GPlumSchema, ?>[] _REFERENCES = null;

        static final class LightMatView extends LightBaseRegularElement implements GPlumMatView {
          static final Object[] _DEFAULTS = new Object[] {
            null,
            Collections.emptyList(),
            false,
            false,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            Long.MIN_VALUE,
            Collections.emptyList(),
            false,
            null,
            0,
            0L,
            false,
            Long.MIN_VALUE,
          };

          /**
           * This is the mat-view's own TABLESPACE_REF, qualified so it is not confused with the
           * database's reference of the same name.
           */
          static final BasicMetaReference<GPlumMatView, ?>[] _REFERENCES = new BasicMetaReference[] {
            LightMatView.TABLESPACE_REF,
          };

          static final class LightRule extends LightRuleBase implements GPlumRule {
            /**
             * META is not final. getMetaObject therefore checks it on every call.
             */
            static BasicMetaObject<GPlumRule> META = new BasicMetaObject<>(
              ObjectKind.RULE, GPlumRule.class, LightRule::new, LightRuleBase::importProperties,
              LightRule._PROPERTIES, LightRule._REFERENCES, LightRule._DEFAULTS, 4638L, null);

            @Override
            @NotNull
            public BasicMetaObject<GPlumRule> getMetaObject() {
              BasicMetaObject result = META;
              if (result == null) {
                $$$reportNull$$$0(0);
              }
              return result;
            }

            /**
             * The code is ignored: this class reports only one method, getMetaObject.
             */
            private static void $$$reportNull$$$0(int i) {
              throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null",
                "com/intellij/database/dialects/greenplum/model/GPlumImplModel$LightRoot$LightDatabase$LightSchema$LightMatView$LightRule",
                "getMetaObject"));
            }
          }
          static final class LightTrigger extends LightTriggerBase implements GPlumTrigger {
            static BasicMetaObject<GPlumTrigger> META = new BasicMetaObject<>(
              ObjectKind.TRIGGER, GPlumTrigger.class, LightTrigger::new, LightTriggerBase::importProperties,
              LightTrigger._PROPERTIES, LightTrigger._REFERENCES, LightTrigger._DEFAULTS, 14L, null);

            @Override
            @NotNull
            public BasicMetaObject<GPlumTrigger> getMetaObject() {
              BasicMetaObject result = META;
              if (result == null) {
                $$$reportNull$$$0(0);
              }
              return result;
            }

            private static void $$$reportNull$$$0(int i) {
              throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null",
                "com/intellij/database/dialects/greenplum/model/GPlumImplModel$LightRoot$LightDatabase$LightSchema$LightMatView$LightTrigger",
                "getMetaObject"));
            }
          }
          /**
           * The child list names the kinds a mat-view can contain: columns, indices, rules and
           * triggers. Reading each nested class's META here initializes that class first, so none
           * of the entries is null.
           */
          static BasicMetaObject<GPlumMatView> META = new BasicMetaObject<>(
            ObjectKind.MAT_VIEW, GPlumMatView.class, LightMatView::new, LightMatView::importProperties,
            LightMatView._PROPERTIES, LightMatView._REFERENCES, LightMatView._DEFAULTS, 28846L, new BasicMetaObject[] {
              LightMatViewColumn.META,
              LightIndex.META,
              LightRule.META,
              LightTrigger.META,
            });

          @Override
          @NotNull
          public BasicMetaObject<GPlumMatView> getMetaObject() {
            // META is a mutable static. If it is reset to null, code 23 reports getMetaObject
            // instead of returning null.
            BasicMetaObject result = META;
            if (result == null) {
              $$$reportNull$$$0(23);
            }
            return result;
          }

          private static void $$$reportNull$$$0(int i) {
            String className = "com/intellij/database/dialects/greenplum/model/GPlumImplModel$LightRoot$LightDatabase$LightSchema$LightMatView";
            // codes 16 and 19..22 report null arguments, all others null return values
            if (i == 16 || i >= 19 && i <= 22) {
              String parameter;
              String method;
              // Codes 20 and 22 are not listed and fall to the default, reporting '_properties' of
              // importProperties. Code 21 reports '_obj' of the same method.
              switch (i) {
                case 16:
                  parameter = "name";
                  method = "setName";
                  break;
                case 19:
                  parameter = "consumer";
                  method = "exportProperties";
                  break;
                case 21:
                  parameter = "_obj";
                  method = "importProperties";
                  break;
                default:
                  parameter = "_properties";
                  method = "importProperties";
                  break;
              }
              throw new IllegalArgumentException(String.format(
                "Argument for @NotNull parameter '%s' of %s.%s must not be null", parameter, className, method));
            }
            String method;
            // Code 0, and any code not listed, reports getKind. Codes 10 and 13 both report
            // identity, one for each of the two overloads.
            switch (i) {
              case 1:
                method = "getFamilyKinds";
                break;
              case 2:
                method = "getFamilies";
                break;
              case 3:
                method = "getKeys";
                break;
              case 4:
                method = "getForeignKeys";
                break;
              case 5:
                method = "getChecks";
                break;
              case 6:
                method = "getColumns";
                break;
              case 7:
                method = "getIndices";
                break;
              case 8:
                method = "getRules";
                break;
              case 9:
                method = "getTriggers";
                break;
              case 10:
              case 13:
                method = "identity";
                break;
              case 11:
                method = "getPredecessors";
                break;
              case 12:
                method = "calculateDisplayOrder";
                break;
              case 14:
                method = "getDisplayName";
                break;
              case 15:
                method = "getName";
                break;
              case 17:
                method = "getErrors";
                break;
              case 18:
                method = "getOptions";
                break;
              case 23:
                method = "getMetaObject";
                break;
              default:
                method = "getKind";
                break;
            }
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", className, method));
          }
        }
        static final class LightRoutine extends LightBaseRegularElement implements GPlumRoutine {
          private int myHashCode;

          /**
           * A routine built here reports no parent, parent family, database or schema. Callers get
           * null from all four.
           */
          @Override
          @Nullable
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingIdentifyingFamily<GPlumRoutine> getParentFamily() {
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
          public ObjectKind getKind() {
            ObjectKind result = ObjectKind.ROUTINE;
            if (result == null) {
              $$$reportNull$$$0(0);
            }
            return result;
          }

          @Override
          @NotNull
          public List<ObjectKind> getFamilyKinds() {
            // ARGUMENT is advertised as a family kind, yet getFamilies returns an empty list and
            // getArguments returns NullFamily. No argument is ever stored on this element.
            List result = Collections.singletonList(ObjectKind.ARGUMENT);
            if (result == null) {
              $$$reportNull$$$0(1);
            }
            return result;
          }

          @Override
          @NotNull
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            List result = Collections.emptyList();
            if (result == null) {
              $$$reportNull$$$0(2);
            }
            return result;
          }

          /**
           * The hash code is kept as given. It stays 0 until set.
           */
          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          @Override
          @NotNull
          public ModPositioningNamingFamily<GPlumRoutineArgument> getArguments() {
            // The shared NullFamily instance is cast to the argument family type. Callers get that
            // one instance, not a per-routine family.
            NullFamily result = NullFamily.INSTANCE;
            if (result == null) {
              $$$reportNull$$$0(3);
            }
            return (ModPositioningNamingFamily) result;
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
            // The no-argument form always uses strict identity.
            String result = identity(true);
            if (result == null) {
              $$$reportNull$$$0(4);
            }
            return result;
          }

          @Override
          @NotNull
          public Iterable<? extends BasicElement> getPredecessors() {
            JBIterable result = GPlumGeneratedModelUtil.getPredecessors((BasicElement) this);
            if (result == null) {
              $$$reportNull$$$0(5);
            }
            return result;
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return GPlumGeneratedModelUtil.isElementSurrogate(this);
          }

          /**
           * Display order, identity and display name are computed from the overloadable view of
           * this routine, not from stored fields.
           */
          @NotNull
          public String calculateDisplayOrder() {
            String result = GPlumGeneratedModelUtil.calculateDisplayOrder((BasicOverloadable) this);
            if (result == null) {
              $$$reportNull$$$0(6);
            }
            return result;
          }

          @NotNull
          public String identity(boolean strict) {
            String result = GPlumGeneratedModelUtil.identity((BasicOverloadable) this, strict);
            if (result == null) {
              $$$reportNull$$$0(7);
            }
            return result;
          }

          @NotNull
          public String getDisplayName() {
            final String result = GPlumGeneratedModelUtil.getDisplayName(this);
            if (result == null) {
              $$$reportNull$$$0(8);
            }
            return result;
          }

          @Override
          public boolean isDeterministic() {
            return GPlumGeneratedModelUtil.isDeterministic(this);
          }

          @Override
          public void setDeterministic(boolean value) {
            GPlumGeneratedModelUtil.setDeterministic(this, value);
          }

          @Override
          public boolean isObfuscated() {
            return GPlumGeneratedModelUtil.isObfuscated(this);
          }

          @Override
          public void setObfuscated(boolean value) {
            GPlumGeneratedModelUtil.setObfuscated(this, value);
          }

          @Override
          public boolean isWithDebugInfo() {
            return GPlumGeneratedModelUtil.isWithDebugInfo(this);
          }

          @Override
          public void setWithDebugInfo(boolean value) {
            GPlumGeneratedModelUtil.setWithDebugInfo(this, value);
          }

          @Override
          @NotNull
          public DasRoutine.Kind getRoutineKind() {
            // The kind is always FUNCTION, whatever was passed to setRoutineKind.
            DasRoutine.Kind result = DasRoutine.Kind.FUNCTION;
            if (result == null) {
              $$$reportNull$$$0(9);
            }
            return result;
          }

          @Override
          public void setRoutineKind(@NotNull DasRoutine.Kind value) {
            // This setter only rejects null and keeps nothing, so getRoutineKind is unaffected.
            if (value == null) {
              $$$reportNull$$$0(10);
            }
          }

          @Override
          public boolean isAutoCreated() {
            return GPlumGeneratedModelUtil.getAutoCreated(this);
          }
          // packed flags (bits 2-11) and the volatility kind (bits 0-1)
          private short _compact0 = (short)(PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 11, 2048)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 10, 1024)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 9, 512)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 8, 256)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 7, 128)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 6, 64)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 5, 32)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 4, 16)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 3, 8)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactBoolean(false), 2, 4)
                                    | PropertyConverter.prepareCompact(PropertyConverter.compactEnum(PgVolatilityKind.VOLATILE), 0, 3)
          );
          /**
           * Long.MIN_VALUE marks an object id that was never assigned, the same as in the defaults
           * of the enclosing elements.
           */
          private long myObjectId = Long.MIN_VALUE;
          @Override
          public long getObjectId() {
            return myObjectId;
          }

          @Override
          public void setObjectId(long objectId) {
            // Every setter calls checkFrozen before writing, so a frozen element is left unchanged
            // when the call is refused.
            checkFrozen();
            myObjectId = objectId;
          }
          /**
           * The initial name goes through deduplicate just as names passed to setName do.
           */
          @NotNull private String myName = deduplicate(ModelConsts.NO_NAME);
          @Override
          @NotNull
          public String getName() {
            String result = myName;
            if (result == null) {
              $$$reportNull$$$0(11);
            }
            return result;
          }

          @Override
          public void setName(@NotNull String name) {
            // The null check comes before checkFrozen, so a null name is reported as a bad
            // argument even on a frozen element.
            if (name == null) {
              $$$reportNull$$$0(12);
            }
            checkFrozen();
            myName = deduplicate(name);
          }
          @Override
          public boolean isNameSurrogate() {
            // Each boolean uses a shift of n with a mask of 1 << n. Here that is 11 and 2048
            // (0x800). The getter and the setter must use the same pair, or the flag is read from
            // a different bit.
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 11, 2048));
          }

          @Override
          public void setNameSurrogate(boolean nameSurrogate) {
            checkFrozen();
            // applyCompact replaces only the masked bit. The other flags and the volatility kind
            // in bits 0-1 keep their values.
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameSurrogate), 11, 2048);
          }
          @Override
          public boolean isNameScripted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 10, 1024));
          }

          @Override
          public void setNameScripted(boolean nameScripted) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameScripted), 10, 1024);
          }
          @Override
          public boolean isNameQuoted() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 9, 512));
          }

          @Override
          public void setNameQuoted(boolean nameQuoted) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(nameQuoted), 9, 512);
          }
          @Nullable private String myComment = null;
          @Override
          @Nullable
          public String getComment() {
            return myComment;
          }

          @Override
          public void setComment(@Nullable String comment) {
            checkFrozen();
            // Comments and owners may be null. They are stored through deduplicateNullable rather
            // than deduplicate.
            myComment = deduplicateNullable(comment);
          }
          @Override
          public boolean isOutdated() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 8, 256));
          }

          @Override
          public void setOutdated(boolean outdated) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(outdated), 8, 256);
          }
          @Nullable private String myOwner = null;
          @Override
          @Nullable
          public String getOwner() {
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
          /**
           * The length is stored as given. It starts at 0 for a routine without source text.
           */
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
          @NotNull private List<SourceError> myErrors = immutable(Collections.emptyList());
          @Override
          @NotNull
          public List<SourceError> getErrors() {
            List result = myErrors;
            if (result == null) {
              $$$reportNull$$$0(13);
            }
            return result;
          }

          @Override
          public void setErrors(@Nullable List<SourceError> errors) {
            checkFrozen();
            // Errors are stored through immutable. The list held here is the one getErrors
            // returns.
            myErrors = immutable(errors);
          }

          /**
           * With no arguments this stores an empty list, which is the same as the initial value.
           */
          public void setErrors(SourceError... errors) {
            setErrors(Arrays.asList(errors));
          }
          @Override
          public boolean isInvalid() {
            return PropertyConverter.extractBoolean(PropertyConverter.extractCompact(_compact0, 6, 64));
          }

          @Override
          public void setInvalid(boolean invalid) {
            checkFrozen();
            _compact0 = (short)PropertyConverter.applyCompact(_compact0, PropertyConverter.compactBoolean(invalid), 6, 64);
          }
          /**
           * The state number starts at 0 and is stored as given.
           */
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
          @Override
          @NotNull
          public PgVolatilityKind getVolatilityKind() {
            // The kind is read from bits 0-1 with mask 3 and starts as VOLATILE. Only the three
            // low-order values of that two-bit field can be stored.
            PgVolatilityKind result = (PgVolatilityKind) PropertyConverter.extractEnum(PropertyConverter.extractCompact(_compact0, 0, 3), PgVolatilityKind.class);
            if (result == null) {
              $$$reportNull$$$0(14);
            }
            return result;
          }
        }
      }
    }
  }
}
