import com.mascotcapsule.micro3d.v3.Figure;

/**
 * Object types of the loaded stage: Scene.load reads one ObjectFactory model index per type.
 */
public final class TypeTable {

    public static byte[] types;

    /**
     * Throws if types is still null or type is not below types.length.
     */
    public static final Figure getModel(byte type) {
        // Two lookups: the type's byte in types, then the ObjectFactory model at that index.
        return ObjectFactory.getModel(types[type]);
    }
}
