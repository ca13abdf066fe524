/*
 * Checks that ResponseMapper turns network errors and other exceptions into AppErrors with the
 * expected code and message.
 */
package app.api;

import static org.junit.Assert.assertEquals;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;

import com.androidnetworking.error.ANError;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseMapperTest {

    @Test
    public void networkErrorsMapToAppErrorCodesWithTheResponseBody() {
        // Pairs of HTTP status and expected code; 502 and a status of 0 both expect 0, like the
        // plain IOException below.
        int[][] statusToCode = {{400, 4}, {401, 6}, {403, 5}, {404, 3}, {500, 8}, {502, 0}, {0, 0}};
        for (int[] pair : statusToCode) {
            AppError error = ResponseMapper.getInstance().toAppError(new ANError(pair[0], "body " + pair[0], "detail", null));
            assertEquals(pair[1], error.getCode());
            assertEquals("body " + pair[0], error.getMessage());
        }
        // An exception that is not an ANError keeps its own message as the AppError message.
        AppError other = ResponseMapper.getInstance().toAppError(new IOException("broken"));
        assertEquals(0, other.getCode());
        assertEquals("broken", other.getMessage());
    }
}
