/*
 * Checks device storage and thumbnail storage against Robolectric's application context. Account
 * round-trips a DevInfo's id, password and name and deletes it by id. Thumbnail stores a frame
 * that is already thumbnail size without recycling the caller's bitmap.
 */
package com.obvario.com.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.obvario.com.bean.DevInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void storesListsAndDeletesDevices() {
        Account account = new Account(RuntimeEnvironment.getApplication());
        DevInfo dev = new DevInfo();
        dev.setDevId("CAM01");
        dev.setPassword("1234");
        dev.setName("Door");
        account.insert(dev);

        List<DevInfo> list = account.GetDevList();
        assertEquals(1, list.size());
        assertEquals("CAM01", list.get(0).getDevId());
        assertEquals("1234", list.get(0).getPassword());
        assertEquals("Door", list.get(0).getName());

        // del reports true for a stored id, after which the list is empty.
        assertTrue(account.del("CAM01"));
        assertTrue(account.GetDevList().isEmpty());
    }

    /** The thumbnail of a frame already 200 by 151 is stored, and the frame itself is left whole. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storesAThumbnailOfAFrameAlreadyItsSize() {
        // an immutable frame, as a decoded picture is
        Bitmap frame = Bitmap.createBitmap(200, 151, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        Thumbnail thumbnail = new Thumbnail(RuntimeEnvironment.getApplication());
        // Set succeeds even though the frame is immutable, since copy(..., false) made it so.
        assertTrue(thumbnail.Set("CAM01", frame));
        // The caller's frame stays usable after Set.
        assertFalse(frame.isRecycled());
        // A width of 200 read back shows the stored thumbnail kept the frame's size.
        assertEquals(200, thumbnail.Get("CAM01").GetBitmap().getWidth());
    }
}
