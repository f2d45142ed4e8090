package com.intellij.database.dialects.postgres.model;

import com.intellij.database.Dbms;
import com.intellij.database.dialects.postgresbase.model.properties.PgObjectGrantController;
import com.intellij.database.model.BaseModel;
import com.intellij.database.model.ModelConsts;
import com.intellij.database.model.ObjectKind;
import com.intellij.database.model.basic.BasicDatabase;
import com.intellij.database.model.basic.BasicElement;
import com.intellij.database.model.basic.BasicModCheck;
import com.intellij.database.model.basic.BasicModElement;
import com.intellij.database.model.basic.BasicModForeignKey;
import com.intellij.database.model.basic.BasicModIndex;
import com.intellij.database.model.basic.BasicModKey;
import com.intellij.database.model.families.ModFamily;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.families.ModNamingIdentifyingFamily;
import com.intellij.database.model.families.ModPositioningNamingFamily;
import com.intellij.database.model.meta.BasicMetaModel;
import com.intellij.database.model.meta.BasicMetaObject;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.meta.BasicMetaReference;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PgImplModel extends BaseModel implements PgModel {

  /**
   * The model's meta pairs the POSTGRES dialect with LightRoot.META as its root object;
   * PgImplModel::new is the factory that creates model instances.
   */
  public static final BasicMetaModel<PgModel> META = new BasicMetaModel<>(
    Dbms.POSTGRES,
    LightRoot.META,
    PgModel.class,
    PgImplModel::new);

  static final class LightRoot extends LightBaseRoot implements PgRoot {
    /**
     * Properties are listed alphabetically, and _DEFAULTS gives each one its default at the same
     * index, so both arrays must be reordered together. For example, index 1 pairs DBMS with
     * Dbms.POSTGRES and index 5 pairs STARTUP_TIME with 0L.
     */
    static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{
      DATE_STYLE,
      DBMS,
      GRANTS,
      OUTDATED,
      SERVER_VERSION,
      STARTUP_TIME,
      TIME_ZONES,
    };
    /**
     * The seven entries match the seven properties above. The 0L boxes to a Long and false to a
     * Boolean, so each default has the property's own boxed type.
     */
    static final Object[] _DEFAULTS = new Object[]{
      null,
      Dbms.POSTGRES,
      PgObjectGrantController.INSTANCE.getNoGrants(),
      false,
      null,
      0L,
      Collections.emptyMap(),
    };
    /**
     * A null array, not an empty one, is kept here to declare no references for the root.
     */
    static final BasicMetaReference<PgRoot, ?>[] _REFERENCES = null;

    private int myHashCode;

    static final class LightDatabase extends LightBaseRegularElement implements PgDatabase {
      /**
       * One entry per property, in property order; adding or removing a property shifts every
       * later default.
       */
      static final Object[] _DEFAULTS = new Object[]{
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
      /**
       * TABLESPACE_REF is the database's only declared reference.
       */
      static final BasicMetaReference<PgDatabase, ?>[] _REFERENCES = new BasicMetaReference[]{
        TABLESPACE_REF,
      };

      private int myHashCode;

      static final class LightSchema extends LightBaseRegularElement implements PgSchema {
        static final Object[] _DEFAULTS = new Object[]{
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
        static final BasicMetaReference<PgSchema, ?>[] _REFERENCES = null;

        private int myHashCode;

        static final class LightForeignTable extends LightBaseRegularElement implements PgForeignTable {
          static final Object[] _DEFAULTS = new Object[]{
            Collections.emptyList(),
            null,
            false,
            ModelConsts.NO_NAME,
            false,
            false,
            false,
            Long.MIN_VALUE,
            Collections.emptyList(),
            false,
            null,
            false,
            null,
            null,
            false,
            null,
            0L,
            Collections.emptySet(),
            false,
            false,
          };
          static final BasicMetaReference<PgForeignTable, ?>[] _REFERENCES = null;

          static final class LightForeignTableColumn extends LightBaseRegularElement implements PgForeignTableColumn {
            static final BasicMetaProperty<?>[] _PROPERTIES = new BasicMetaProperty<?>[]{
              COMMENT,
              DATA_TYPE,
              DEFAULT_EXPRESSION,
              INHERITED,
              NAME,
              NAME_QUOTED,
              NAME_SCRIPTED,
              NAME_SURROGATE,
              NOT_NULL,
              OPTIONS,
              OUTDATED,
              POSITION,
              STATE_NUMBER,
              TYPE_ID,
            };
            /**
             * These pair by index with _PROPERTIES above: COMMENT gets null, POSITION gets
             * (short)0 and TYPE_ID gets Long.MIN_VALUE. The cast makes the position default box to
             * a Short; a plain 0 would box to an Integer.
             */
            static final Object[] _DEFAULTS = new Object[]{
              null,
              ModelConsts.NO_DATA_TYPE,
              null,
              false,
              ModelConsts.NO_NAME,
              false,
              false,
              false,
              false,
              Collections.emptyList(),
              false,
              (short)0,
              0L,
              Long.MIN_VALUE,
            };
            /**
             * This value goes in the same constructor slot that LightCheck and LightTrigger fill
             * with literals.
             */
            static final long _INTERNAL = 15L;
            static final BasicMetaReference<PgForeignTableColumn, ?>[] _REFERENCES = new BasicMetaReference[]{
              TYPE_REF,
            };

            /**
             * The column type keeps its own property, reference and default arrays, so it does not
             * share the foreign table's.
             */
            static BasicMetaObject<PgForeignTableColumn> META = 
              new BasicMetaObject<>(
                ObjectKind.COLUMN,
                PgForeignTableColumn.class,
                LightForeignTableColumn::new,
                LightForeignTableColumn::importProperties,
                _PROPERTIES,
                _REFERENCES,
                _DEFAULTS,
                _INTERNAL,
                null);

            @NotNull
            @Override
            public BasicMetaObject<PgForeignTableColumn> getMetaObject() {
              BasicMetaObject<PgForeignTableColumn> result = META;
              return result;
            }
          }

          static final class LightCheck extends LightCheckBase implements PgCheck {
            /**
             * The unqualified _PROPERTIES, _REFERENCES and _DEFAULTS follow Java scoping: a field
             * inherited from LightCheckBase hides the one in LightForeignTable. Adding a
             * same-named field in a nearer scope changes what this meta object receives.
             */
            static BasicMetaObject<PgCheck> META = 
              new BasicMetaObject<>(
                ObjectKind.CHECK,
                PgCheck.class,
                LightCheck::new,
                LightCheckBase::importProperties,
                _PROPERTIES,
                _REFERENCES,
                _DEFAULTS,
                13L,
                null);

            @NotNull
            @Override
            public BasicMetaObject<PgCheck> getMetaObject() {
              BasicMetaObject<PgCheck> result = META;
              return result;
            }
          }

          static final class LightTrigger extends LightTriggerBase implements PgTrigger {
            static BasicMetaObject<PgTrigger> META = 
              new BasicMetaObject<>(
                ObjectKind.TRIGGER,
                PgTrigger.class,
                LightTrigger::new,
                LightTriggerBase::importProperties,
                _PROPERTIES,
                _REFERENCES,
                _DEFAULTS,
                28L,
                null);

            @NotNull
            @Override
            public BasicMetaObject<PgTrigger> getMetaObject() {
              BasicMetaObject<PgTrigger> result = META;
              return result;
            }
          }

          /**
           * Reading the child META fields here initializes those nested classes first, so their
           * meta objects exist before this array is built.
           */
          static BasicMetaObject<PgForeignTable> META = 
            new BasicMetaObject<>(
              ObjectKind.FOREIGN_TABLE,
              PgForeignTable.class,
              LightForeignTable::new,
              LightForeignTable::importProperties,
              _PROPERTIES,
              _REFERENCES,
              _DEFAULTS,
              136202,
              new BasicMetaObject<?>[] {
                LightRule.META,
                LightForeignTableColumn.META,
                LightCheck.META,
                LightTrigger.META,
              });

          @NotNull
          @Override
          public BasicMetaObject<PgForeignTable> getMetaObject() {
            BasicMetaObject<PgForeignTable> result = META;
            return result;
          }
        }

        static final class LightView extends LightBaseRegularElement implements PgView {
          /**
           * The kind is fixed as VIEW, whatever the element's state.
           */
          @Override
          @NotNull
          public ObjectKind getKind() {
            ObjectKind result = ObjectKind.VIEW;
            return result;
          }

          /**
           * This field is written and read only through setStoredHashCode and getStoredHashCode,
           * and it stays 0 until set.
           */
          private int myHashCode;

          @Nullable
          @Override
          public Schema getParent() {
            return null;
          }

          @Override
          @Nullable
          public ModNamingIdentifyingFamily<PgView> getParentFamily() {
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

          /**
           * This lists COLUMN, RULE and TRIGGER, while getFamilies returns an empty list and each
           * family getter below returns NullFamily.INSTANCE.
           */
          @NotNull
          @Override
          public List<ObjectKind> getFamilyKinds() {
            List<ObjectKind> result = Arrays.asList(ObjectKind.COLUMN, ObjectKind.RULE, ObjectKind.TRIGGER);
            return result;
          }

          @NotNull
          @Override
          public List<? extends ModFamily<? extends BasicModElement>> getFamilies() {
            List<? extends ModFamily<? extends BasicModElement>> result = Collections.emptyList();
            return result;
          }

          protected void setStoredHashCode(int hashCode) {
            myHashCode = hashCode;
          }

          public int getStoredHashCode() {
            return myHashCode;
          }

          /**
           * One shared NullFamily.INSTANCE serves every family type returned by this class.
           */
          @NotNull
          @Override
          public ModFamily<BasicModIndex> getIndices() {
            ModFamily<BasicModIndex> result = NullFamily.INSTANCE;
            return result;
          }

          @NotNull
          @Override
          public ModNamingFamily<BasicModKey> getKeys() {
            ModNamingFamily<BasicModKey> result = NullFamily.INSTANCE;
            return result;
          }

          @NotNull
          @Override
          public ModNamingFamily<BasicModForeignKey> getForeignKeys() {
            ModNamingFamily<BasicModForeignKey> result = NullFamily.INSTANCE;
            return result;
          }

          @NotNull
          @Override
          public ModNamingFamily<BasicModCheck> getChecks() {
            ModNamingFamily<BasicModCheck> result = NullFamily.INSTANCE;
            return result;
          }

          @NotNull
          @Override
          public ModPositioningNamingFamily<PgViewColumn> getColumns() {
            ModPositioningNamingFamily<PgViewColumn> result = NullFamily.INSTANCE;
            return result;
          }

          @NotNull
          @Override
          public ModNamingIdentifyingFamily<PgRule> getRules() {
            ModNamingIdentifyingFamily<PgRule> result = NullFamily.INSTANCE;
            return result;
          }

          @NotNull
          @Override
          public ModNamingIdentifyingFamily<PgTrigger> getTriggers() {
            ModNamingIdentifyingFamily<PgTrigger> result = NullFamily.INSTANCE;
            return result;
          }

          @Override
          @Nullable
          public String getRealName() {
            return PgGeneratedModelUtil.getRealName(this);
          }

          @Nullable
          @Override
          public String getNaturalName() {
            return PgGeneratedModelUtil.getNaturalName(this);
          }

          /**
           * The no-argument form passes surrogate as true.
           */
          @Override
          @NotNull
          public String identity() {
            String result = identity(true);
            return result;
          }

          @NotNull
          @Override
          public Iterable<? extends BasicElement> getPredecessors() {
            // The cast binds the call to the overload for the BasicElement static type.
            Iterable<? extends BasicElement> result = PgGeneratedModelUtil.getPredecessors((BasicElement)this);
            return result;
          }

          @Override
          @NotNull
          public boolean isElementSurrogate() {
            return PgGeneratedModelUtil.isElementSurrogate(this);
          }

          @NotNull
          public String calculateDisplayOrder() {
            String result = PgGeneratedModelUtil.calculateDisplayOrder((BasicElement)this);
            return result;
          }

          @NotNull
          public String identity(boolean surrogate) {
            String result = PgGeneratedModelUtil.identity((BasicElement)this, surrogate);
            return result;
          }

          @NotNull
          public String getDisplayName() {
            String result = PgGeneratedModelUtil.getDisplayName(this);
            return result;
          }

          @Override
          public boolean isObfuscated() {
            return PgGeneratedModelUtil.isObfuscated(this);
          }

          @Override
          public void setObfuscated(boolean value) {
            PgGeneratedModelUtil.setObfuscated(this, value);
          }

          @Override
          public boolean isWithDebugInfo() {
            return PgGeneratedModelUtil.isWithDebugInfo(this);
          }

          @Override
          public void setWithDebugInfo(boolean value) {
            PgGeneratedModelUtil.setWithDebugInfo(this, value);
          }

          @Override
          public boolean isTemporary() {
            return PgGeneratedModelUtil.isTemporary(this);
          }

          @Override
          public void setTemporary(boolean temporary) {
            PgGeneratedModelUtil.setTemporary(this, temporary);
          }

          /**
           * Delegates to getAutoCreated; the helper's name differs from this accessor's.
           */
          @Override
          public boolean isAutoCreated() {
            return PgGeneratedModelUtil.getAutoCreated(this);
          }
        }
      }
    }
  }

}
