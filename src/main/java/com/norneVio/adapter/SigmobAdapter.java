package com.norneVio.adapter;

/**
 * Sigmob network adapter; the agents log under its tag.
 */
public class SigmobAdapter {
    /**
     * Changing this changes the tag on the agents' log lines.
     */
    public static final String TAG = "SigmobAdapter";
}
