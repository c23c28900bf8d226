/*
 * Result object passed to FaceMagic.ProcessFrame, holding skin and hull bytes plus landmark
 * floats.
 */
package com.welnotec.facemagic;

public class FaceMagicInfo {
    public byte[] skin;
    public byte[] hull;
    public float[] small_landmark;
}
