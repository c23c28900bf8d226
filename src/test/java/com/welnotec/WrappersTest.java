/*
 * Tests drive both wrappers through loading a model from a path or from bytes, processing a 4x4
 * ramp frame, Reset, Release and Create, and also check the OsUtils loading gate and the debug
 * log. JUnit builds a new instance for each test, so the wrapper, params and result fields start
 * fresh every time. frame() supplies the input, and mask() builds the expected 16-byte masks in
 * row-major order. The gate flag is a static that lasts for the whole process, so the gate test
 * clears it in finally.
 */
package com.welnotec;

import static org.junit.Assert.*;

import com.welnotec.facemagic.FaceMagic;
import com.welnotec.facemagic.FaceMagicInfo;
import com.welnotec.facemagic.FaceMagicParams;
import com.welnotec.segmentMultiPart.SegmentMultiPart;
import com.welnotec.segmentMultiPart.SegmentMultiPartInfo;
import com.welnotec.segmentMultiPart.SegmentMultiPartParams;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FaceMagic and SegmentMultiPart, with the stand-in native libraries of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class WrappersTest {
    @Rule
    public TemporaryFolder folder_ = new TemporaryFolder();

    private static final byte[] MODEL = {1};
    private final FaceMagic face_magic_ = new FaceMagic();
    private final FaceMagicInfo info_ = new FaceMagicInfo();
    private final SegmentMultiPart segment_ = new SegmentMultiPart();
    private final SegmentMultiPartParams params_ = new SegmentMultiPartParams();
    private final SegmentMultiPartInfo seg_result_ = new SegmentMultiPartInfo();

    /** A 4x4 grey frame whose pixel i has luminance i * 16. */
    private static MMFrame frame() {
        MMFrame frame = new MMFrame();
        frame.width_ = 4;
        frame.height_ = 4;
        frame.data_ = new byte[16];
        for (int i = 0; i < 16; i++) {
            // The values run 0..240 in steps of 16. Pixels 8 and up wrap to negative bytes, for
            // example 128 becomes -128, which byte comparisons treat the same.
            frame.data_[i] = (byte) (i * 16);
        }
        return frame;
    }

    /** 16 pixels: at the given indices 255 (or the pixel's value in values), else 0. */
    private static byte[] mask(byte[] values, int... set) {
        byte[] mask = new byte[16];
        for (int i : set) {
            // With values set to frame().data_, the expected pixel is the frame's own luminance,
            // as the skin check needs.
            mask[i] = values == null ? (byte) 255 : values[i];
        }
        return mask;
    }

    /** A square over pixels (0..1, 0..1), and a point inside it that the hull leaves out. */
    private static FaceMagicParams square() {
        FaceMagicParams params = new FaceMagicParams();
        params.wraped_landmarks_104_ = new float[] {2, 2, 0, 0, 1, 1, 2, 0, 0, 2};
        return params;
    }

    private static void awaitRelease(String thread_name) throws InterruptedException {
        // This takes a snapshot of live threads. If the release thread has already ended, nothing
        // matches and the method returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals(thread_name)) {
                thread.join();
            }
        }
    }

    private String modelFile() throws Exception {
        // The file is deleted with the temporary folder after the test. Its three bytes are enough
        // for LoadModel to succeed.
        File model = folder_.newFile();
        Files.write(model.toPath(), new byte[] {1, 2, 3});
        return model.getPath();
    }

    @Test
    public void faceMagicLoadsModelFromPathOrBytes() throws Exception {
        assertTrue(new FaceMagic().LoadModel(modelFile()));
        // A path that doesn't exist makes LoadModel return false.
        assertFalse(new FaceMagic().LoadModel(folder_.getRoot() + "/missing"));
        assertTrue(new FaceMagic().LoadModel(MODEL));
    }

    @Test
    public void faceMagicProcessFrameFillsSkinHullAndSmallLandmark() {
        // Without a model, ProcessFrame fails. After loading, it still fails on params with no
        // landmarks.
        assertFalse(face_magic_.ProcessFrame(frame(), square(), info_));
        assertTrue(face_magic_.LoadModel(MODEL));
        assertFalse(face_magic_.ProcessFrame(frame(), new FaceMagicParams(), info_));

        assertTrue(face_magic_.ProcessFrame(frame(), square(), info_));
        // A delta of 0 demands exact float equality.
        assertArrayEquals(new float[] {0, 0, 2, 0, 2, 2, 0, 2}, info_.small_landmark, 0);
        // In a 4x4 row-major frame, pixels 0, 1, 4 and 5 are columns 0-1 of rows 0-1.
        assertArrayEquals(mask(null, 0, 1, 4, 5), info_.hull);
        assertArrayEquals(mask(frame().data_, 0, 1, 4, 5), info_.skin);
    }

    @Test
    public void faceMagicResetKeepsModelAndReleaseFreesUntilCreateAndLoad() throws Exception {
        assertTrue(face_magic_.LoadModel(MODEL));
        face_magic_.Reset();
        assertTrue(face_magic_.ProcessFrame(frame(), square(), info_));

        face_magic_.Release();
        // The thread name is matched exactly as written, so it must equal the name used by
        // Release.
        awaitRelease("FaceMagicnRelease");
        assertFalse(face_magic_.ProcessFrame(frame(), square(), info_));
        face_magic_.Create();
        assertTrue(face_magic_.LoadModel(MODEL));
    }

    @Test
    public void segmentLoadsModelAndModelSyncFromPathOrBytes() throws Exception {
        assertTrue(new SegmentMultiPart().LoadModel(modelFile()));
        assertTrue(new SegmentMultiPart().LoadModel(MODEL));
        assertTrue(new SegmentMultiPart().LoadModelSync(modelFile()));
        assertTrue(new SegmentMultiPart().LoadModelSync(MODEL));
    }

    @Test
    public void segmentProcessFrameThresholdsAndAppliesMinObjectRatio() {
        assertTrue(segment_.LoadModel(MODEL));
        assertTrue(segment_.ProcessFrame(frame(), params_, seg_result_));
        // Exactly the pixels with luminance 128 or more are expected to be set. Pixel 7 (112)
        // stays 0 and pixel 8 (128) becomes 255.
        assertArrayEquals(mask(null, 8, 9, 10, 11, 12, 13, 14, 15), seg_result_.mask_);

        // The 8 set pixels are 0.5 of the 16-pixel frame, under 0.75, so the expected mask is
        // empty.
        params_.min_object_ratio_ = 0.75f;
        assertTrue(segment_.ProcessFrame(frame(), params_, seg_result_));
        assertArrayEquals(mask(null), seg_result_.mask_);
    }

    @Test
    public void segmentFillPolyMaskFillsEachFaceAndItsFalseBlocksProcessFrame() {
        // Two faces: the first covers pixels 0, 1, 4 and 5, and the second adds pixel 15 (row 3,
        // column 3). No model is loaded yet, and FillPoly_mask still succeeds.
        params_.multi_origin_landmarks_96_ = new float[][] {{0, 0, 2, 0, 2, 2, 0, 2}, {3, 3, 4, 3, 4, 4, 3, 4}};
        assertTrue(segment_.FillPoly_mask(frame(), params_, seg_result_));
        assertArrayEquals(mask(null, 0, 1, 4, 5, 15), seg_result_.mask_);
        assertFalse(segment_.LoadModel(new byte[0]));
        assertTrue(segment_.LoadModel(MODEL));

        // With no faces, FillPoly_mask fails. After that, ProcessFrame fails even with a loaded
        // model, until LoadModel runs again.
        params_.multi_origin_landmarks_96_ = new float[0][];
        assertFalse(segment_.FillPoly_mask(frame(), params_, seg_result_));
        assertFalse(segment_.ProcessFrame(frame(), params_, seg_result_));
        assertTrue(segment_.LoadModel(MODEL));
        assertTrue(segment_.ProcessFrame(frame(), params_, seg_result_));
    }

    @Test
    public void segmentResetKeepsModelAndReleaseFreesUntilCreateAndLoad() throws Exception {
        assertTrue(segment_.LoadModel(MODEL));
        segment_.Reset();
        assertTrue(segment_.ProcessFrame(frame(), params_, seg_result_));

        segment_.Release();
        awaitRelease("segmentationRelease");
        assertFalse(segment_.ProcessFrame(frame(), params_, seg_result_));
        segment_.Create();
        assertTrue(segment_.LoadModel(MODEL));
    }

    @Test
    public void syncLoadingGateRefusesLoadModelAndProcessFrame() {
        // The model is loaded before the gate opens, so the refusal below can't come from a
        // missing model.
        assertTrue(face_magic_.LoadModel(MODEL));
        OsUtils.setMaceSyncLoading(true);
        try {
            assertFalse(new FaceMagic().LoadModel(MODEL));
            assertFalse(face_magic_.ProcessFrame(frame(), square(), info_));
            assertFalse(segment_.LoadModel(MODEL));
            // LoadModelSync is the one call the gate doesn't refuse.
            assertTrue(segment_.LoadModelSync(MODEL));
            assertFalse(segment_.ProcessFrame(frame(), params_, seg_result_));
        } finally {
            OsUtils.setMaceSyncLoading(false);
        }
        // The refused calls leave both results untouched, so their fields are still null.
        assertNull(info_.hull);
        assertNull(seg_result_.mask_);
        assertTrue(face_magic_.ProcessFrame(frame(), square(), info_));
        assertTrue(segment_.ProcessFrame(frame(), params_, seg_result_));
    }

    @Test
    public void debugOnAppendsALinePerProcessedFrame() throws Exception {
        String log = folder_.getRoot() + "/debug.log";
        assertTrue(face_magic_.LoadModel(MODEL));
        assertTrue(segment_.LoadModel(MODEL));
        FaceMagicParams params = square();
        params.debug_on_ = true;
        params.debug_output_ = log;
        params_.debug_on_ = true;
        params_.debug_output_ = log;
        assertTrue(face_magic_.ProcessFrame(frame(), params, info_));
        assertTrue(segment_.ProcessFrame(frame(), params_, seg_result_));
        // Both wrappers append to the same file, one line per frame, in call order. The last
        // number matches the set pixels of the expected masks: 4 for the hull and 8 for the
        // segment.
        assertEquals(Arrays.asList("FaceMagic 4x4 4", "SegmentMultiPart 4x4 8"),
                Files.readAllLines(new File(log).toPath()));
    }
}
