/*
 * Contract for queuing hits and passing network state to the sender.
 */
package com.android.zing.dbg;

interface ZME_MZT_ThreadIF {
    public void sendHit(ZME_MZT_HitData hit);
    public void dispatch(boolean connected);
}
