public final class SlotLayout {

    /**
     * Slot tables hold six entries, so index 5 is valid here; flags, spans and the stage arrays
     * hold only five.
     */
    public static final int[] limits = {48, 42, 42, 42, 42, 42};

    public static final int[] offsets = {38, 28, 28, 28, 28, 28};

    /**
     * Each entry is 175 minus the offset, plus 2 after the first; 175 - 38 = 137 for slot 0, and
     * 175 - 28 + 2 = 149 for the rest.
     */
    public static final int[] rightEdges = {175 - offsets[0], 175 - offsets[1] + 2, 175 - offsets[2] + 2,
            175 - offsets[3] + 2, 175 - offsets[4] + 2, 175 - offsets[5] + 2};

    public static final int[] leftEdges = {rightEdges[0] - 4, rightEdges[1] - 2, rightEdges[2] - 2,
            rightEdges[3] - 2, rightEdges[4] - 2, rightEdges[5] - 14};

    /**
     * Space left in 175 after limit and offset, plus one: 175 - (48 + 38) + 1 = 90 for slot 0, and
     * 106 for the others.
     */
    public static final int[] gaps = {175 - (limits[0] + offsets[0]) + 1,
            175 - (limits[1] + offsets[1]) + 1, 175 - (limits[2] + offsets[2]) + 1,
            175 - (limits[3] + offsets[3]) + 1, 175 - (limits[4] + offsets[4]) + 1,
            175 - (limits[5] + offsets[5]) + 1};

    public static final int[] topEdges = {rightEdges[0] - 4, rightEdges[1] - 14, rightEdges[2] - 14,
            rightEdges[3] - 14, rightEdges[4] - 14, rightEdges[5] - 2};

    public static final int[] bottomEdges = {rightEdges[0] - 32, rightEdges[1] - 30, rightEdges[2] - 30,
            rightEdges[3] - 30, rightEdges[4] - 30, rightEdges[5] - 30};

    public static final int[] widths = {171, 174, 174, 174, 174, 174};

    public static final int[] flags = {1, 1, 0, 0, 0};

    public static final int[] spans = {210, 210, 210, 210, 210};

    public static final int[] heights = {60, 60, 60, 60, 64, 60};

    public static final int[] counts = {2, 2, 2, 2, 2, 0};

    public static final int[] paddedA = {26, 26, 26, 26, 26, 19};

    public static final int[] paddedB = {102, 102, 102, 102, 102, 113};

    /** Coordinates derived step by step from the first fixed group. */
    public static final int[] stageOne = {paddedA[0] + 4, paddedA[1] + 4, paddedA[2] + 4, paddedA[3] + 4,
            paddedA[4] + 4};

    public static final int[] stageTwo = {stageOne[0] + 10, stageOne[1] + 10, stageOne[2] + 10,
            stageOne[3] + 10, stageOne[4] + 10};

    public static final int[] stageThree = {stageTwo[0] + 10, stageTwo[1] + 10, stageTwo[2] + 10,
            stageTwo[3] + 10, stageTwo[4] + 10};

    public static final int[] stageFour = {stageThree[0] + 20 - 4, stageThree[1] + 20 - 4,
            stageThree[2] + 20 - 4, stageThree[3] + 20 - 4, stageThree[4] + 20 - 4};

    public static final int[] stageFive = {stageFour[0] + 20 - 4, stageFour[1] + 20 - 4,
            stageFour[2] + 20 - 4, stageFour[3] + 20 - 4, stageFour[4] + 20 - 4};

    public static final int[] stageSix = {stageFive[0] + 10, stageFive[1] + 10, stageFive[2] + 10,
            stageFive[3] + 10, stageFive[4] + 10};

    public static final int[] stageSeven = {stageSix[0] + 10, stageSix[1] + 10, stageSix[2] + 10,
            stageSix[3] + 10, stageSix[4] + 10};

    /** Every entry is derived from the first stage-seven entry. */
    public static final int[] stageEight = {stageSeven[0] + 10, stageSeven[0] + 10, stageSeven[0] + 10,
            stageSeven[0] + 10, stageSeven[0] + 10};

    /** Vertical centering offset within 176 for the current height entry. */
    public static final int centerOffset = 176 - heights[GameScreen.languageIndex] >> 1;
}
