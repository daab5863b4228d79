/*
 * Tests SFIdProducer: 20,000 consecutive ids rise strictly and decode back to the datacenter and
 * worker ids, values outside 0 to 31 are refused, and a clock behind the last timestamp makes next
 * throw.
 */
package shz.id;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import shz.PRException;

class SFIdProducerTest {

    @Test
    void idsRiseAcrossSequenceWrapAndDecode() {
        final SFIdProducer producer = new SFIdProducer(new SFIdProducer.IdInfo(3, 17));
        long last = producer.next();
        // Each id must exceed the one before, including at the points where the sequence wraps.
        for (int i = 0; i < 20_000; ++i) {
            final long id = producer.next();
            assertTrue(id > last);
            last = id;
        }
        final SFIdProducer.IdInfo info = producer.analyze(last);
        assertEquals(3, info.getDatacenterId());
        assertEquals(17, info.getWorkerId());
    }

    @Test
    void refusesIdsOutsideFiveBits() {
        // 32 is the first value that needs a sixth bit, and -1 is the first value below zero.
        assertThrows(PRException.class, () -> new SFIdProducer(new SFIdProducer.IdInfo(32, 0)));
        assertThrows(PRException.class, () -> new SFIdProducer(new SFIdProducer.IdInfo(-1, 0)));
        assertThrows(PRException.class, () -> new SFIdProducer(new SFIdProducer.IdInfo(0, 32)));
        assertThrows(PRException.class, () -> new SFIdProducer(new SFIdProducer.IdInfo(0, -1)));
    }

    @Test
    void clockBehindLastTimestampThrows() {
        final SFIdProducer producer = new SFIdProducer(new SFIdProducer.IdInfo(0, 0));
        // Puts the last timestamp a minute ahead of the clock, so next sees time going backwards.
        producer.setLastTimestamp(System.currentTimeMillis() + 60_000L);
        assertThrows(RuntimeException.class, producer::next);
    }

}
