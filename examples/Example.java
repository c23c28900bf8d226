/*
 * Builds an 8x6 grey frame and one set of landmarks, then runs FaceMagic and SegmentMultiPart on
 * them with the model path from args[0]. It prints each wrapper's LoadModel result and the masks
 * it fills, and releases both wrappers at the end.
 */
import com.welnotec.MMFrame;
import com.welnotec.facemagic.FaceMagic;
import com.welnotec.facemagic.FaceMagicInfo;
import com.welnotec.facemagic.FaceMagicParams;
import com.welnotec.segmentMultiPart.SegmentMultiPart;
import com.welnotec.segmentMultiPart.SegmentMultiPartInfo;
import com.welnotec.segmentMultiPart.SegmentMultiPartParams;

import java.util.Arrays;

/** Loads the model file named on the command line into both wrappers and prints their masks. */
public class Example {
    public static void main(String[] args) {
        MMFrame frame = new MMFrame();
        frame.width_ = 8;
        frame.height_ = 6;
        frame.data_ = new byte[48];
        for (int i = 0; i < 48; i++) {
            // (i % 8) * 32 repeats the same ramp 0, 32, ..., 224 in every 8-pixel row. For
            // example, i = 13 is column 5, which gives 160 and is stored as the byte -96.
            frame.data_[i] = (byte) (i % 8 * 32);
        }
        // The same ten floats go to both wrappers. SegmentMultiPart receives them below as its
        // only face.
        float[] landmarks = {1, 1, 6, 1, 7, 4, 3, 5, 4, 3};

        FaceMagic face_magic = new FaceMagic();
        FaceMagicParams facemagic_params = new FaceMagicParams();
        facemagic_params.wraped_landmarks_104_ = landmarks;
        FaceMagicInfo facemagic_info = new FaceMagicInfo();
        // With no command-line argument, args[0] throws. A false load result is only printed, and
        // ProcessFrame is still attempted.
        System.out.println("FaceMagic LoadModel: " + face_magic.LoadModel(args[0]));
        // The info fields are printed only on true. print would throw on a null mask.
        if (face_magic.ProcessFrame(frame, facemagic_params, facemagic_info)) {
            System.out.println("small_landmark: " + Arrays.toString(facemagic_info.small_landmark));
            print("hull", facemagic_info.hull);
            print("skin", facemagic_info.skin);
        }

        SegmentMultiPart segment = new SegmentMultiPart();
        SegmentMultiPartParams params = new SegmentMultiPartParams();
        params.multi_origin_landmarks_96_ = new float[][] {landmarks};
        SegmentMultiPartInfo seg_result = new SegmentMultiPartInfo();
        System.out.println("SegmentMultiPart LoadModel: " + segment.LoadModel(args[0]));
        if (segment.ProcessFrame(frame, params, seg_result)) {
            print("ProcessFrame mask_", seg_result.mask_);
        }
        // FillPoly_mask writes into the same seg_result, so the ProcessFrame mask must be printed
        // before this call replaces mask_.
        if (segment.FillPoly_mask(frame, params, seg_result)) {
            print("FillPoly_mask mask_", seg_result.mask_);
        }

        face_magic.Release();
        segment.Release();
    }

    /** Prints the mask, a row of 8 pixels to a line, each pixel as two hex digits. */
    static void print(String name, byte[] mask) {
        System.out.println(name + ":");
        for (int i = 0; i < mask.length; i++) {
            // & 0xff prints bytes such as -96 as a0 instead of a negative number. The 8 ties each
            // line to the example frame's width.
            System.out.printf("%02x%s", mask[i] & 0xff, i % 8 == 7 ? "\n" : " ");
        }
    }
}
