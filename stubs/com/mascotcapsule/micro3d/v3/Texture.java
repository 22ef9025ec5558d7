// Stand-in for the phone's Mascot Capsule micro3d v3 texture: it keeps its data only.
package com.mascotcapsule.micro3d.v3;

public class Texture {

    public byte[] data;
    public boolean forModel;

    public Texture(byte[] data, boolean forModel) {
        this.data = data;
        this.forModel = forModel;
    }
}
