/*
 * Declares the model contract for a Cassandra-style table, adding table options on top of the
 * generic major-object and table-or-view contracts. For each option it pairs a metadata property
 * descriptor with a getter and setter of the same value type. Number options use primitive types
 * and cannot be absent, while the string options are nullable. It also narrows the key collection
 * to Cassandra keys.
 */
package com.intellij.database.dialects.cassandra.model;

import com.intellij.database.model.basic.BasicModMajorObject;
import com.intellij.database.model.basic.BasicModTableOrView;
import com.intellij.database.model.families.ModNamingFamily;
import com.intellij.database.model.meta.BasicMetaProperty;
import com.intellij.database.model.properties.PropertyConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CassLikeTable extends BasicModMajorObject,BasicModTableOrView {


    /**
     * Each descriptor is registered against this interface and binds a property name to a
     * converter whose type matches the accessor. The name is the accessor name without its get or
     * is prefix: "BloomFilterFpChance" pairs with getBloomFilterFpChance, and "Cdc" pairs with
     * isCdc.
     */
    BasicMetaProperty<Double> BLOOM_FILTER_FP_CHANCE = BasicMetaProperty.create("BloomFilterFpChance", PropertyConverter.T_DOUBLE, CassLikeTable.class);
    BasicMetaProperty<String> CACHING = BasicMetaProperty.create("Caching", PropertyConverter.T_STRING, CassLikeTable.class);
    BasicMetaProperty<Boolean> CDC = BasicMetaProperty.create("Cdc", PropertyConverter.T_BOOLEAN, CassLikeTable.class);
    BasicMetaProperty<String> COMPACTION = BasicMetaProperty.create("Compaction", PropertyConverter.T_STRING, CassLikeTable.class);
    BasicMetaProperty<String> COMPRESSION = BasicMetaProperty.create("Compression", PropertyConverter.T_STRING, CassLikeTable.class);
    BasicMetaProperty<Double> CRC_CHECK_CHANCE = BasicMetaProperty.create("CrcCheckChance", PropertyConverter.T_DOUBLE, CassLikeTable.class);
    BasicMetaProperty<Double> DCLOCAL_READ_REPAIR_CHANCE = BasicMetaProperty.create("DclocalReadRepairChance", PropertyConverter.T_DOUBLE, CassLikeTable.class);
    BasicMetaProperty<Integer> DEFAULT_TIME_TO_LIVE = BasicMetaProperty.create("DefaultTimeToLive", PropertyConverter.T_INT, CassLikeTable.class);
    BasicMetaProperty<String> SPECULATIVE_RETRY = BasicMetaProperty.create("SpeculativeRetry", PropertyConverter.T_STRING, CassLikeTable.class);
    BasicMetaProperty<Integer> GC_GRACE_SECONDS = BasicMetaProperty.create("GcGraceSeconds", PropertyConverter.T_INT, CassLikeTable.class);
    BasicMetaProperty<Integer> MAX_INDEX_INTERVAL = BasicMetaProperty.create("MaxIndexInterval", PropertyConverter.T_INT, CassLikeTable.class);
    BasicMetaProperty<Integer> MEMTABLE_FLUSH_PERIOD_IN_MS = BasicMetaProperty.create("MemtableFlushPeriodInMs", PropertyConverter.T_INT, CassLikeTable.class);
    BasicMetaProperty<Integer> MIN_INDEX_INTERVAL = BasicMetaProperty.create("MinIndexInterval", PropertyConverter.T_INT, CassLikeTable.class);
    BasicMetaProperty<Double> READ_REPAIR_CHANCE = BasicMetaProperty.create("ReadRepairChance", PropertyConverter.T_DOUBLE, CassLikeTable.class);
    
    /**
     * Narrows the inherited key family so that callers get CassKey elements without casting.
     */
    @Override
    @NotNull ModNamingFamily<@NotNull ? extends CassKey> getKeys();

    public double getBloomFilterFpChance();

    public @Nullable String getCaching();

    /**
     * The only boolean option, so it uses the is prefix.
     */
    public boolean isCdc();

    public @Nullable String getCompaction();

    public @Nullable String getCompression();

    public double getCrcCheckChance();

    public double getDclocalReadRepairChance();

    /**
     * The integer options are likewise primitives, so an unset value cannot be told apart from a
     * stored number by its type alone.
     */
    public int getDefaultTimeToLive();

    public @Nullable String getSpeculativeRetry();

    public int getGcGraceSeconds();

    public int getMaxIndexInterval();

    public int getMemtableFlushPeriodInMs();

    public int getMinIndexInterval();

    public double getReadRepairChance();

    public void setBloomFilterFpChance(double bloomFilterFpChance);

    public void setCaching(@Nullable String caching);

    public void setCdc(boolean cdc);

    public void setCompaction(@Nullable String compaction);

    public void setCompression(@Nullable String compression);

    public void setCrcCheckChance(double crcCheckChance);

    public void setDclocalReadRepairChance(double dclocalReadRepairChance);

    public void setDefaultTimeToLive(int defaultTimeToLive);

    public void setSpeculativeRetry(@Nullable String speculativeRetry);

    public void setGcGraceSeconds(int gcGraceSeconds);

    public void setMaxIndexInterval(int maxIndexInterval);

    public void setMemtableFlushPeriodInMs(int memtableFlushPeriodInMs);

    public void setMinIndexInterval(int minIndexInterval);

    public void setReadRepairChance(double readRepairChance);
}
