// Stand-in for the phone's Mascot Capsule micro3d v3 layout: it keeps the projection it is given.
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {

    public AffineTrans affine;
    public boolean perspective;
    public int near;
    public int far;
    public int angle;
    public int width;
    public int height;
    public int centerX;
    public int centerY;

    public final void setAffineTrans(AffineTrans affine) {
        this.affine = affine;
    }

    public final void setPerspective(int near, int far, int angle) {
        perspective = true;
        this.near = near;
        this.far = far;
        this.angle = angle;
    }

    public final void setParallelSize(int width, int height) {
        perspective = false;
        this.width = width;
        this.height = height;
    }

    public final void setCenter(int x, int y) {
        centerX = x;
        centerY = y;
    }
}
