// Stand-in for the phone's Mascot Capsule micro3d v3 transform: only the translation that the
// game sets is kept; the stand-in has no rotation.
package com.mascotcapsule.micro3d.v3;

public class AffineTrans {

    public int m03;
    public int m13;
    public int m23;

    public final void setIdentity() {
        m03 = 0;
        m13 = 0;
        m23 = 0;
    }
}
