/*
 * Posts one notification with a thumbnail bitmap through a freshly reset MmmManager, then checks
 * that the thumbnail is not recycled and that notification 31 carries the push's text. Native
 * graphics mode makes Bitmap behave as Android's own code does.
 */
package com.draderen.library.mmm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The picture of a push, with Android's own bitmap code (native graphics), which hands back a
 * bitmap unchanged when it needs no scaling or cropping. It starts no stand-in server, so the
 * other tests' routes stay as they are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationPictureTest {
    @Test
    public void aThumbnailThatNeedsNoCropStaysUsableForTheBigPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the static instance to null gives this test a new manager of its own.
        Field instance = MmmManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MmmManager manager = MmmManager.getInstance();
        manager.initialize(app, android.R.drawable.ic_dialog_info, Activity.class, "test-key", "Messaging");

        // copy(..., false) gives an immutable 160×160 bitmap. The test expects it to need no
        // scaling or cropping, so it may come back unchanged and must not be recycled while the
        // big picture still uses it.
        Bitmap thumbnail = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        manager.postNotification("See the map", 0, "", "https://images.example/map.png", thumbnail, true, 31, "", 0);
        assertFalse(thumbnail.isRecycled());
        // 31 is the id passed to postNotification just above.
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(31);
        assertEquals("See the map", posted.extras.getString(Notification.EXTRA_TEXT));
    }
}
