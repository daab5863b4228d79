/*
 * Generates 64-bit snowflake-style ids from elapsed milliseconds, a 5-bit datacenter id, a 5-bit
 * worker id and a 12-bit per-millisecond sequence, and decodes them back. The constructor
 * pre-shifts the two fixed ids. next, synchronized on the producer, advances lastTimestamp and
 * sequence and ORs the parts together. analyze reverses the shifts using the same startTimestamp.
 * setLastTimestamp lets a caller seed the last issued time before the first call, and
 * saveLastTimestamp is a no-op hook run whenever a new millisecond is taken.
 */
package shz.id;

import shz.Help;
import shz.msg.ServerFailureMsg;

public class SFIdProducer implements IdProducer<Long, SFIdProducer.IdInfo> {

    /**
     * 数据中心ID位数
     */
    private static final long datacenterIdBits = 5L;

    /**
     * 机器ID位数
     */
    private static final long workerIdBits = 5L;

    /**
     * 自增序列位数
     */
    private static final long sequenceBits = 12L;

    private final long datacenterIdResult;

    private final long workerIdResult;

    /**
     * Carries the two configured ids into the constructor; timestamp and sequence are filled only
     * by analyze.
     */
    public static final class IdInfo {

        public IdInfo(final long datacenterId, final long workerId) {
            this.datacenterId = datacenterId;
            this.workerId = workerId;
        }

        public IdInfo() {
        }

        private long datacenterId;

        private long workerId;

        private long timestamp;

        private long sequence;

        public long getDatacenterId() {
            return datacenterId;
        }

        public void setDatacenterId(long datacenterId) {
            this.datacenterId = datacenterId;
        }

        public long getWorkerId() {
            return workerId;
        }

        public void setWorkerId(long workerId) {
            this.workerId = workerId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public long getSequence() {
            return sequence;
        }

        @Override
        public String toString() {
            return "IdInfo{" +
                    "datacenterId=" + datacenterId +
                    ", workerId=" + workerId +
                    ", timestamp=" + timestamp +
                    ", sequence=" + sequence +
                    '}';
        }
    }

    /**
     * 初始时间戳(毫秒)
     */
    protected long startTimestamp = 1604764800000L;

    private long lastTimestamp;

    private long sequence;

    public SFIdProducer(final IdInfo idInfo) {
        // The limit ~(-1L << 5) is 31, so these checks carry the condition that either id falls
        // outside 0..31 and cannot fit its 5-bit field.
        ServerFailureMsg.requireNon(idInfo.datacenterId > ~(-1L << datacenterIdBits) || idInfo.datacenterId < 0L, "datacenter Id can't be greater than %d or less than 0", ~(-1L << datacenterIdBits));
        ServerFailureMsg.requireNon(idInfo.workerId > ~(-1L << workerIdBits) || idInfo.workerId < 0L, "worker Id can't be greater than %d or less than 0", ~(-1L << workerIdBits));
        // The datacenter id sits above the worker and sequence fields (shift 17); the worker id
        // sits just above the sequence (shift 12).
        this.datacenterIdResult = idInfo.datacenterId << (workerIdBits + sequenceBits);
        this.workerIdResult = idInfo.workerId << sequenceBits;
    }

    public final void setStartTimestamp(final long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public final void setLastTimestamp(final long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    protected void saveLastTimestamp(final long lastTimestamp) {
    }

    @Override
    public final synchronized Long next() {
        long timestamp = System.currentTimeMillis();
        // A clock earlier than the last issued time throws rather than risk repeating ids; the
        // message reports the gap in milliseconds.
        if (timestamp < lastTimestamp)
            throw new RuntimeException(Help.format("时钟回拨:%d毫秒", lastTimestamp - timestamp));
        if (timestamp == lastTimestamp) {
            // The mask is 4095, so the sequence runs 0..4095 within one millisecond and wraps to 0
            // on the 4096th id.
            sequence = (sequence + 1) & ~(-1 << sequenceBits);
            if (sequence == 0) {
                // 序列用尽,等待下一毫秒
                while ((timestamp = System.currentTimeMillis()) <= lastTimestamp) {
                }
                saveLastTimestamp(timestamp);
            }
        } else {
            sequence = 0;
            // saveLastTimestamp runs here and after the busy-wait, each time a new millisecond is
            // taken, but not for repeat ids within one millisecond.
            saveLastTimestamp(timestamp);
        }
        lastTimestamp = timestamp;
        // Subtraction binds tighter than the shift, so this is (timestamp - startTimestamp) << 22.
        // Example: 1000 ms after the start, datacenter 1, worker 2 and sequence 3 give 4194304000
        // | 131072 | 8192 | 3 = 4194443267.
        return timestamp - startTimestamp << datacenterIdBits + workerIdBits + sequenceBits
                | datacenterIdResult | workerIdResult | sequence;
    }

    @Override
    public final IdInfo analyze(final Long id) {
        if (id == null)
            return null;
        final IdInfo idInfo = new IdInfo();
        // Unsigned shifts undo the packing. 4194443267 decodes to startTimestamp + 1000,
        // datacenter 1, worker 2 and sequence 3, provided startTimestamp matches the producer that
        // issued the id.
        idInfo.timestamp = (id >>> (datacenterIdBits + workerIdBits + sequenceBits)) + startTimestamp;
        idInfo.datacenterId = (id >>> (workerIdBits + sequenceBits)) & ~(-1L << datacenterIdBits);
        idInfo.workerId = (id >>> sequenceBits) & ~(-1L << workerIdBits);
        idInfo.sequence = id & ~(-1L << sequenceBits);
        return idInfo;
    }

}
