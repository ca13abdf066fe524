/*
 * Round-trips a long non-ASCII value through ChunkedStorage under key "b", then removes it.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChunkedStorageTest {

    @Test
    public void aLongValueRoundTripsAcrossChunksAndIsRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder value = new StringBuilder();
        // 130 rounds of "àé" plus the index give 540 characters: 30 for 0 to 9, 360 for 10 to 99,
        // 150 for 100 to 129.
        for (int i = 0; i < 130; i++) {
            value.append("àé").append(i);
        }
        // A short value saved first under the same key must be fully replaced by the long one.
        ChunkedStorage.saveChunked(context, "b", "short");
        ChunkedStorage.saveChunked(context, "b", value.toString());
        assertEquals(value.toString(), ChunkedStorage.loadChunked(context, "b"));

        ChunkedStorage.removeChunks(context, "b");
        assertNull(ChunkedStorage.loadChunked(context, "b"));
    }
}
