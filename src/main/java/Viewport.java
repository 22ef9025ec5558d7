import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * The 3D state that paintFrame and drawHelp take from the scene; Sprite.render reads it.
 */
public final class Viewport {

    /**
     * These are shared statics, so Sprite.render draws with whatever set them last.
     */
    public static FigureLayout layout;
    public static Effect3D effect;
    public static AffineTrans transform;
    public static Graphics3D g3d;
}
