// Stand-in for the phone's Mascot Capsule micro3d v3 effect: it keeps the light it is given.
package com.mascotcapsule.micro3d.v3;

public class Effect3D {

    public int threshold;
    public int high;
    public int low;

    public final void setToonParams(int threshold, int high, int low) {
        this.threshold = threshold;
        this.high = high;
        this.low = low;
    }
}
