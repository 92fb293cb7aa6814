/*
 * Checks the value semantics of two model families. PrioritizedEvent keeps the integer code it was
 * built with and uses it in equals, hashCode and toString. NetworkConnectionInfo and LogResponse
 * compare equal when their constructor arguments match.
 */
package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.logging.model.LogResponse;
import app.logging.model.NetworkConnectionInfo;

/** Robolectric for the CCT network-type enum, which indexes its values in an Android SparseArray. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventModelsTest {

    @Test
    public void eventKeepsItsCode() {
        PrioritizedEvent<String> event = new PrioritizedEvent<>(7, "payload", Priority.HIGHEST);
        // getCode returns a boxed value, so the expectation is an Integer rather than the int
        // literal 7.
        assertEquals(Integer.valueOf(7), event.getCode());
        assertEquals(new PrioritizedEvent<>(7, "payload", Priority.HIGHEST), event);
        assertEquals(new PrioritizedEvent<>(7, "payload", Priority.HIGHEST).hashCode(), event.hashCode());
        // The code is the only thing that differs from event, so this inequality shows that the
        // code takes part in equals.
        assertNotEquals(new PrioritizedEvent<>(8, "payload", Priority.HIGHEST), event);
        assertTrue(event.toString().contains("code=7"));
    }

    @Test
    public void logModelsCompareByValue() {
        // The second argument is null in every instance here, so only the network type varies
        // between the compared objects.
        NetworkConnectionInfo wifi = new NetworkConnectionInfo(NetworkConnectionInfo.NetworkType.WIFI, null);
        assertEquals(new NetworkConnectionInfo(NetworkConnectionInfo.NetworkType.WIFI, null), wifi);
        assertNotEquals(new NetworkConnectionInfo(NetworkConnectionInfo.NetworkType.MOBILE, null), wifi);
        assertEquals(new LogResponse(5), new LogResponse(5));
        assertNotEquals(new LogResponse(6), new LogResponse(5));
    }
}
