public final class SlotLayout {

    /**
     * Slot tables hold six entries, so index 5 is valid here; totalFont, demoLabelY and the row
     * arrays hold only five.
     */
    public static final int[] countWidth = {48, 42, 42, 42, 42, 42};

    public static final int[] pointsWidth = {38, 28, 28, 28, 28, 28};

    /**
     * Each entry is 175 minus the points column's width, plus 2 after the first; 175 - 38 = 137 for
     * slot 0, and 175 - 28 + 2 = 149 for the rest.
     */
    public static final int[] divider2X = {175 - pointsWidth[0], 175 - pointsWidth[1] + 2,
            175 - pointsWidth[2] + 2, 175 - pointsWidth[3] + 2, 175 - pointsWidth[4] + 2,
            175 - pointsWidth[5] + 2};

    public static final int[] countX = {divider2X[0] - 4, divider2X[1] - 2, divider2X[2] - 2,
            divider2X[3] - 2, divider2X[4] - 2, divider2X[5] - 14};

    /**
     * Space left in 175 after the count and points columns, plus one: 175 - (48 + 38) + 1 = 90 for
     * slot 0, and 106 for the others.
     */
    public static final int[] divider1X = {175 - (countWidth[0] + pointsWidth[0]) + 1,
            175 - (countWidth[1] + pointsWidth[1]) + 1, 175 - (countWidth[2] + pointsWidth[2]) + 1,
            175 - (countWidth[3] + pointsWidth[3]) + 1, 175 - (countWidth[4] + pointsWidth[4]) + 1,
            175 - (countWidth[5] + pointsWidth[5]) + 1};

    public static final int[] totalLabelX = {divider2X[0] - 4, divider2X[1] - 14, divider2X[2] - 14,
            divider2X[3] - 14, divider2X[4] - 14, divider2X[5] - 2};

    public static final int[] valueX = {divider2X[0] - 32, divider2X[1] - 30, divider2X[2] - 30,
            divider2X[3] - 30, divider2X[4] - 30, divider2X[5] - 30};

    public static final int[] pointsX = {171, 174, 174, 174, 174, 174};

    public static final int[] totalFont = {1, 1, 0, 0, 0};

    public static final int[] demoLabelY = {210, 210, 210, 210, 210};

    public static final int[] titleWidth = {60, 60, 60, 60, 64, 60};

    public static final int[] titleY = {2, 2, 2, 2, 2, 0};

    public static final int[] tableY = {26, 26, 26, 26, 26, 19};

    public static final int[] tableHeight = {102, 102, 102, 102, 102, 113};

    /** Coordinates derived step by step from the first fixed group. */
    public static final int[] row0Y = {tableY[0] + 4, tableY[1] + 4, tableY[2] + 4, tableY[3] + 4,
            tableY[4] + 4};

    public static final int[] row1Y = {row0Y[0] + 10, row0Y[1] + 10, row0Y[2] + 10,
            row0Y[3] + 10, row0Y[4] + 10};

    public static final int[] row2Y = {row1Y[0] + 10, row1Y[1] + 10, row1Y[2] + 10,
            row1Y[3] + 10, row1Y[4] + 10};

    public static final int[] row3Y = {row2Y[0] + 20 - 4, row2Y[1] + 20 - 4,
            row2Y[2] + 20 - 4, row2Y[3] + 20 - 4, row2Y[4] + 20 - 4};

    public static final int[] row4Y = {row3Y[0] + 20 - 4, row3Y[1] + 20 - 4,
            row3Y[2] + 20 - 4, row3Y[3] + 20 - 4, row3Y[4] + 20 - 4};

    public static final int[] row5Y = {row4Y[0] + 10, row4Y[1] + 10, row4Y[2] + 10,
            row4Y[3] + 10, row4Y[4] + 10};

    public static final int[] row6Y = {row5Y[0] + 10, row5Y[1] + 10, row5Y[2] + 10,
            row5Y[3] + 10, row5Y[4] + 10};

    /** Every entry is derived from the first row6Y entry. */
    public static final int[] row7Y = {row6Y[0] + 10, row6Y[0] + 10, row6Y[0] + 10,
            row6Y[0] + 10, row6Y[0] + 10};

    /** Horizontal centering offset within 176 for the current title width entry. */
    public static final int titleX = 176 - titleWidth[GameScreen.languageIndex] >> 1;
}
