/*
 * Wraps a native multi-part segmentation object whose handle is kept in mOBJPtr, loading its
 * native libraries once when the class is initialised. Calls are meant to follow an order: the
 * constructor creates the handle, LoadModel or LoadModelSync loads a model once, and only then
 * does ProcessFrame run. Release frees the handle on a separate thread. Every public method is
 * synchronized on the instance, so that thread waits for any call in progress.
 */
package com.welnotec.segmentMultiPart;

import android.util.Log;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.ReadFile2Bytes;

public class SegmentMultiPart {
    private static boolean initok = true;

    static{
        init();
    }

    /**
     * On Windows a failed load is not caught and escapes the static initializer. Elsewhere any
     * failure is logged, and initok turns false so most later calls return at once.
     */
    static boolean init(){
        if(OsUtils.isWindows()) {
            System.loadLibrary("mmcv_base");
            System.loadLibrary("mmcv_api_base");

            System.loadLibrary("mmcv_api_facerecognition");

            System.loadLibrary("mmcv_api_segmentMultiPart");
        }
        else {
            try {
                System.loadLibrary("c++_shared");
                System.loadLibrary("mmcv_base");
                System.loadLibrary("mmcv_api_base");

                System.loadLibrary("mmcv_api_facerecognition");

                System.loadLibrary("mmcv_api_segmentMultiPart");
            } catch (Throwable libe) {
                Log.e("mmcv", "failed to load native library" + libe.getMessage());
                initok = false;
                return false;
            }
        }

        return true;
    }


    public SegmentMultiPart(){
        Create();
    }

    synchronized public void Create(){
        if(!initok)
            return;

        // While a release is pending, a new handle made here would be freed by the release thread
        // in place of the old one, so creation is skipped.
        if(releasing)
            return ;

        mOBJPtr = nativeCreate();
    }

    private boolean releasing = false;

    /**
     * Zeroing the handle turns later native calls into no-ops, and clearing releasing lets Create
     * run again.
     */
    private synchronized void ReleaseFunctor() {
        if (mOBJPtr != 0) {
            nativeRelease(mOBJPtr);
            mOBJPtr = 0;

            this.inited = false;
        }

        releasing = false;

    }

    /**
     * Returns at once. The handle stays usable until the release thread gets the lock.
     */
    synchronized public void Release(){
        releasing = true;
        // the native object is freed on a separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReleaseFunctor();
            }
        }, "segmentationRelease").start();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Release();
    }


    synchronized public boolean LoadModel(String model_file) {
        if(!initok)
            return false;

        // While OsUtils.maceSyncLoading() is true this path loads nothing and returns false, so
        // only LoadModelSync can load then.
        if(OsUtils.maceSyncLoading())
            return false;

        // A handle loads a model once. Later calls skip reading the file and return the stored
        // result.
        if (mOBJPtr != 0  && !inited) {
            byte[] model_buf = ReadFile2Bytes.StringPath2Bytes(model_file);
            inited = nativeLoadModel(mOBJPtr, model_buf);
        }
        return inited;
    }

    synchronized public boolean LoadModelSync(String model_file) {
        if(!initok)
            return false;

        if (mOBJPtr != 0  && !inited) {
            byte[] model_buf = ReadFile2Bytes.StringPath2Bytes(model_file);
            inited = nativeLoadModelSync(mOBJPtr, model_buf);
        }
        return inited;
    }


    synchronized public boolean LoadModel(byte[] model_buf) {
        if(!initok)
            return false;

        if(OsUtils.maceSyncLoading())
            return false;

        if (mOBJPtr != 0  && !inited) {
            inited = nativeLoadModel(mOBJPtr, model_buf);
        }
        return inited;
    }

    synchronized public boolean LoadModelSync(byte[] model_buf) {
        if (mOBJPtr != 0  && !inited) {
            inited = nativeLoadModelSync(mOBJPtr, model_buf);
        }
        return inited;
    }


    synchronized public boolean FillPoly_mask(MMFrame input_img, SegmentMultiPartParams params, SegmentMultiPartInfo seg_result){
        if (mOBJPtr != 0) {
            // A false return also clears inited, blocking ProcessFrame until a model is loaded
            // again; a true one loads no model, so it leaves inited as it was.
            boolean filled = nativeFillPoly_mask(mOBJPtr, input_img, params, seg_result);
            inited = inited && filled;
            return filled;
        }
        // With no handle, inited is false here, because it is cleared whenever the handle is
        // zeroed.
        return inited;
    }


    synchronized public boolean ProcessFrame(MMFrame input_img, SegmentMultiPartParams params, SegmentMultiPartInfo seg_result){
        if(!initok)
            return false;

        if(OsUtils.maceSyncLoading())
            return false;

        // Needs a model loaded earlier. Otherwise it returns false without calling native code.
        if (mOBJPtr != 0  && inited) {
            return nativeProcessFrame(mOBJPtr, input_img, params, seg_result);
        }
        return false;
    }


    synchronized public void Reset(){
        if(!initok)
            return;

        if(mOBJPtr!=0){
            nativeReset(mOBJPtr);
        }
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long obj);
    private static native void nativeReset(long obj);
    private static native boolean nativeLoadModel(long obj, byte[] model_buf);
    private static native boolean nativeLoadModelSync(long obj, byte[] model_buf);

    private static native boolean nativeFillPoly_mask(long obj, MMFrame input_img, SegmentMultiPartParams params, SegmentMultiPartInfo seg_result);

    private static native boolean nativeProcessFrame(long obj, MMFrame input_img, SegmentMultiPartParams params, SegmentMultiPartInfo seg_result);

    /**
     * Native object address. Zero means none exists or it was released.
     */
    private long mOBJPtr = 0;
    /**
     * True only after a native model load has succeeded on the current handle.
     */
    private boolean inited = false;

}
