// Stand-in for the phone's Mascot Capsule micro3d v3 model: it keeps its data, texture and pose;
// nothing is drawn from them.
package com.mascotcapsule.micro3d.v3;

public class Figure {

    public byte[] data;
    public Texture texture;
    public int pattern;

    public Figure(byte[] data) {
        this.data = data;
    }

    public final void setTexture(Texture texture) {
        this.texture = texture;
    }

    public final void setPattern(int pattern) {
        this.pattern = pattern;
    }
}
