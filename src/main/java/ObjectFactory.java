import com.mascotcapsule.micro3d.v3.Figure;

/**
 * The models of the data file models: 0 the player, 1 the object a help page shows in hand,
 * 2 effects, 3 the enemy, then the stage objects.
 */
public final class ObjectFactory {

    private static Figure[] models;

    public static final void reset() {
        models = null;
        // Dropping the array lets the figures be collected by this gc.
        System.gc();
    }

    /** Reads every entry but the empty last one into a figure with the scene's shared texture. */
    public static final void load() {
        GameScreen.loadDataFile("models");
        // This needs at least one entry in the file.
        models = new Figure[GameScreen.entryCount - 1];
        for (int idx = 0; idx < models.length; idx++) {
            // Entry order gives the model indexes listed above.
            models[idx] = new Figure(GameScreen.readEntry(idx, null));
            models[idx].setTexture(Scene.texture);
        }
    }

    public static final Figure getModel(int index) {
        return models[index];
    }
}
