// Stand-in for the phone's Mascot Capsule micro3d v3 API: the one helper the game calls.
package com.mascotcapsule.micro3d.v3;

public class Util3D {

    /** Integer square root, rounded down. */
    public static final int sqrt(int value) {
        int root = 0;
        while ((root + 1) * (root + 1) <= value) {
            root++;
        }
        return root;
    }
}
