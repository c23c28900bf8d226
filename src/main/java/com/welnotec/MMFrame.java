package com.welnotec;

/**
 * The frame handed to native code: data_ holds at least width_ * height_ bytes, luminance first
 * (a grey image, or the Y plane of an NV21 camera frame).
 */
public class MMFrame {
    public int width_;
    public int height_;
    public byte[] data_;
}
