/*
 * Wraps a native object reached through a long address, and loads its shared libraries once in a
 * static initializer. A caller constructs it, which creates the native object, then loads a model
 * from a file path or byte buffer, then calls ProcessFrame to fill a FaceMagicInfo from an MMFrame
 * and FaceMagicParams. Reset and Release act on the same address. Every public method locks the
 * instance and returns early if library loading failed. Model loading and processing also return
 * false while OsUtils.maceSyncLoading() is true.
 */
package com.welnotec.facemagic;

import android.util.Log;

import com.welnotec.MMFrame;
import com.welnotec.OsUtils;
import com.welnotec.ReadFile2Bytes;

public class FaceMagic {
    private static boolean initok = true;
    static {
        initok = init();
    }
    static boolean init() {
        // On Windows the loads are not wrapped in a try, so a load error there escapes class
        // initialization instead of setting initok to false.
        if (OsUtils.isWindows()){
            System.loadLibrary("mmcv_base");
            System.loadLibrary("mmcv_api_base");
            System.loadLibrary("mmcv_api_facerecognition");
            System.loadLibrary("mmcv_api_facemagic");
            return true;
        }

        try {
            // Elsewhere the shared C++ runtime is loaded first, before the other four libraries.
            System.loadLibrary("c++_shared");
            System.loadLibrary("mmcv_base");
            System.loadLibrary("mmcv_api_base");
            System.loadLibrary("mmcv_api_facerecognition");
            System.loadLibrary("mmcv_api_facemagic");
            return true;
        }catch(Throwable e) {
            Log.e("mmcv","failed to load native library" + e.getMessage());
            initok = false;
            return false;
        }

    }

    public FaceMagic(){
        Create();
    }

    //创建对象
    public synchronized void Create(){
        if (!initok) {
            return;
        }
        // While a background release is pending, no new native object is made and mOBJPtr keeps
        // its current value.
        if (!releasing) {
            mOBJPtr = nativeCreate();
        }
    }

    //使用线程释放对象
    private boolean releasing = false;
    /**
     * Frees the native object at most once, zeroes the address and clears inited, so a later
     * Create and LoadModel start over. releasing is cleared even when there was nothing to free.
     */
    private synchronized void ReleaseFunctor(){
        if(mOBJPtr != 0) {
            nativeRelease(mOBJPtr);
            mOBJPtr = 0;
            inited = false;
        }
        releasing = false;
    }

    public synchronized void Release() {
        releasing = true;
        // The worker thread calls the synchronized ReleaseFunctor, so it waits for any call in
        // progress on this instance before freeing.
        new Thread(new Runnable() {
            public void run() {
                ReleaseFunctor();
            }}, "FaceMagicnRelease").start();
    }

    //释放对象
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Release();
    }

    //加载模型(文件)
    public synchronized boolean LoadModel(String model_file) {
        if (!initok) {
            return false;
        }
        if (OsUtils.maceSyncLoading()) {
            return false;
        }

        // Once a load has succeeded, later calls skip reading the file and return true. After a
        // failed load, the next call tries again.
        if (mOBJPtr != 0 && !inited){
            byte[] model_buf = ReadFile2Bytes.StringPath2Bytes(model_file);
            inited = nativeLoadModel(mOBJPtr,model_buf);
        }
        return inited;
    }

    public synchronized boolean LoadModel(byte[] model_buf) {
        if(!initok) {
            return false;
        }
        if (OsUtils.maceSyncLoading()) {
            return false;
        }

        if (mOBJPtr != 0 && !inited){
            inited = nativeLoadModel(mOBJPtr,model_buf);
        }
        return inited;
    }

    //模型推断
    public synchronized boolean ProcessFrame(MMFrame frame, FaceMagicParams facemagic_params, FaceMagicInfo facemagic_info) {
        if(!initok) {
            return false;
        }
        if (OsUtils.maceSyncLoading()) {
            return false;
        }

        // Processing needs both a live native object and a successfully loaded model, otherwise it
        // returns false.
        if (mOBJPtr != 0 && inited){
            return nativeProcessFrame(mOBJPtr,  frame, facemagic_params,facemagic_info);
        }
        return false;
    }

    public synchronized void Reset(){
        if(!initok) {
            return;
        }
        if (mOBJPtr != 0){
            nativeReset(mOBJPtr);
        }
    }

    private static native long nativeCreate();
    private static native void nativeRelease(long obj_ptr);
    private static native void nativeReset(long obj_ptr);
    private static native boolean nativeLoadModel(long obj_ptr,byte[] model_buf);
    private static native boolean nativeProcessFrame(long obj_ptr,MMFrame frame,FaceMagicParams facemagic_params,FaceMagicInfo facemagic_info);

    // C/C++全局对象指针
    private long mOBJPtr = 0;
    /**
     * True only after nativeLoadModel has succeeded for the current address.
     */
    private boolean inited = false;
}
