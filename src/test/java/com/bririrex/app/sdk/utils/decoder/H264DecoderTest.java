package com.bririrex.app.sdk.utils.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StandInCamera;

/** The software decoder over the camera's frames: what it frees, and a receiver waiting on a full buffer. */
@RunWith(RobolectricTestRunner.class)
public class H264DecoderTest {

    @Test
    public void destroyFreesThePictures() {
        H264Decoder decoder = new H264Decoder();
        decoder.init();
        // A StandInCamera frame; the asserts below show it decodes to 320x180.
        byte[] frame = StandInCamera.avFrame(0, 0x40);
        decoder.add2buffer(frame, frame.length);
        decoder.decode();
        CacheBitmap shown = decoder.getShowCacheBitmap();
        assertNotNull(shown);
        assertEquals(320, shown.bitmap.getWidth());
        assertEquals(180, shown.bitmap.getHeight());

        decoder.destory();
        assertFalse(decoder.isInited);
        // The test passes if the reference is dropped or the bitmap is recycled.
        assertTrue(shown.bitmap == null || shown.bitmap.isRecycled());
    }

    @Test
    public void anIFrameOfSpsPpsIdrIsShownInItsOwnSize() {
        H264Decoder decoder = new H264Decoder();
        decoder.init();
        byte[] frame = StandInCamera.avFrame(0, 0x40);
        decoder.add2buffer(frame, frame.length);
        decoder.decode();
        decoder.getShowCacheBitmap().isFree = true; // drawn
        // SPS of 16x16, PPS, IDR
        byte[] iFrame = {0, 0, 0, 1, 0x67, 66, 0, 30, (byte) 0xF4, (byte) 0xF2, 0, 0, 0, 1, 0x68, (byte) 0xCE, 0x38, (byte) 0x80,
                0, 0, 0, 1, 0x65, 0x50, (byte) 0x88, (byte) 0x84, 0x21};
        // Decoded directly, without the buffer, from offset 0 over the full length.
        decoder.decodeFrame(AbsH264Decoder.FRAME_TYPE_I, iFrame, 0, iFrame.length);
        CacheBitmap shown = decoder.getShowCacheBitmap();
        assertNotNull(shown);
        // The new SPS sets the picture size, replacing 320x180.
        assertEquals(16, shown.bitmap.getWidth());
        assertEquals(16, shown.bitmap.getHeight());
    }

    @Test
    public void bufferResetLetsAWaitingReceiverGoOn() throws Exception {
        final H264Decoder decoder = new H264Decoder();
        decoder.init();
        final byte[] junk = new byte[60_000];
        // no frame header: everything stays in the decode buffer until it overflows
        decoder.add2buffer(junk, junk.length);
        decoder.decode();
        decoder.add2buffer(junk, junk.length);
        decoder.decode();
        decoder.add2buffer(junk, junk.length);
        // A fourth add from another thread, expected to block on the full buffer.
        Thread receiver = new Thread(() -> decoder.add2buffer(junk, 10_000));
        receiver.start();
        long end = System.currentTimeMillis() + 5000;
        // Polls up to 5 s for the receiver to park.
        while (receiver.getState() != Thread.State.WAITING && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(Thread.State.WAITING, receiver.getState());

        decoder.decode(); // overflow: both buffers emptied
        receiver.join(2000);
        // The receiver returned within 2 s of the reset.
        assertFalse(receiver.isAlive());
    }
}
