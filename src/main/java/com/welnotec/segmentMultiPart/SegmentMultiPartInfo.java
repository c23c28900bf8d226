/*
 * Holds the mask bytes produced by segmentation calls.
 */
package com.welnotec.segmentMultiPart;

public class SegmentMultiPartInfo {
    public byte[] mask_ = null;

}
