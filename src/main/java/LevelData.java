/**
 * The six levels of four rounds each. A round's row holds:
 * [0] start, [1] intermediate and [2] target top colour (one-hop rules repeat the target as the
 * intermediate), [3] the level's rule (RULE_ONE_HOP, RULE_TWO_STEPS, RULE_ONE_HOP_BACK,
 * RULE_TWO_STEPS_BACK), [4] the row of the left disc and [5] of the right one (-1: none),
 * [6] frames between creature drops, [7] frames a creature waits between hops, [8] the creature
 * kinds that may come (bit 1 << Sprite dy), [9] how many at once, [10] the round's bonus,
 * [11] the frames the green ball freezes the creatures, [12] and [13] the cubes' left and right
 * side colours.
 */
public class LevelData {

    /**
     * These are the values of column [3]. In the BACK rules a landing on a finished cube turns it
     * back: to the start colour with one hop, to the intermediate colour with two steps.
     */
    public static final int RULE_ONE_HOP = 0;
    public static final int RULE_TWO_STEPS = 1;
    public static final int RULE_ONE_HOP_BACK = 2;
    public static final int RULE_TWO_STEPS_BACK = 3;

    /**
     * Indexed [level][round][column], with 6 levels, 4 rounds and 14 columns. Keep every row at 14
     * entries so that columns 0 to 13 stay where the header puts them.
     */
    public static final int[][][] layouts = {
        // level 1: one hop
        {
            { 0x2050D0, 0xF0E000, 0xF0E000, 0, 4, 4, 90, 16, 10, 2, 1000, 120, 0x707070, 0x404040 },
            { 0x2050D0, 0xF0E000, 0xF0E000, 0, 3, 5, 85, 16, 266, 2, 1250, 120, 0x806040, 0x503020 },
            { 0x2050D0, 0xF0E000, 0xF0E000, 0, 5, 2, 80, 15, 282, 2, 1500, 120, 0x4070A0, 0x204060 },
            { 0x2050D0, 0xF0E000, 0xF0E000, 0, 2, 4, 75, 15, 314, 2, 1750, 120, 0x60A060, 0x306030 }
        },
        // level 2: two steps
        {
            { 0x2050D0, 0xD03030, 0xF0E000, 1, 4, 4, 80, 14, 378, 3, 2000, 110, 0x707070, 0x404040 },
            { 0x2050D0, 0xD03030, 0xF0E000, 1, 3, 5, 75, 14, 378, 3, 2250, 110, 0x806040, 0x503020 },
            { 0x2050D0, 0xD03030, 0xF0E000, 1, 5, 2, 70, 13, 506, 3, 2500, 110, 0x4070A0, 0x204060 },
            { 0x2050D0, 0xD03030, 0xF0E000, 1, 2, 4, 65, 13, 506, 3, 2750, 110, 0x60A060, 0x306030 }
        },
        // level 3: one hop, a finished cube turns back
        {
            { 0x30A030, 0xF0E000, 0xF0E000, 2, 4, 4, 70, 12, 506, 4, 3000, 100, 0x707070, 0x404040 },
            { 0x30A030, 0xF0E000, 0xF0E000, 2, 3, 5, 65, 12, 506, 4, 3250, 100, 0x806040, 0x503020 },
            { 0x30A030, 0xF0E000, 0xF0E000, 2, 5, 2, 60, 11, 506, 4, 3500, 100, 0x4070A0, 0x204060 },
            { 0x30A030, 0xF0E000, 0xF0E000, 2, 2, 4, 55, 11, 506, 4, 3750, 100, 0x60A060, 0x306030 }
        },
        // level 4: two steps, a finished cube turns back
        {
            { 0x2050D0, 0x30A030, 0xF0F0F0, 3, 4, 4, 60, 10, 506, 4, 4000, 90, 0x707070, 0x404040 },
            { 0x2050D0, 0x30A030, 0xF0F0F0, 3, 3, 5, 55, 10, 506, 4, 4250, 90, 0x806040, 0x503020 },
            { 0x2050D0, 0x30A030, 0xF0F0F0, 3, 5, 2, 50, 9, 506, 4, 4500, 90, 0x4070A0, 0x204060 },
            { 0x2050D0, 0x30A030, 0xF0F0F0, 3, 2, 4, 45, 9, 506, 4, 4750, 90, 0x60A060, 0x306030 }
        },
        // level 5: two steps, a finished cube turns back
        {
            { 0x8030A0, 0xE08020, 0x30C0C0, 3, 4, 4, 50, 9, 506, 4, 5000, 80, 0x707070, 0x404040 },
            { 0x8030A0, 0xE08020, 0x30C0C0, 3, 3, 5, 45, 9, 506, 4, 5250, 80, 0x806040, 0x503020 },
            { 0x8030A0, 0xE08020, 0x30C0C0, 3, 5, 2, 40, 8, 506, 4, 5500, 80, 0x4070A0, 0x204060 },
            { 0x8030A0, 0xE08020, 0x30C0C0, 3, 2, 4, 35, 8, 506, 4, 5750, 80, 0x60A060, 0x306030 }
        },
        // level 6: two steps, a finished cube turns back
        {
            { 0xE0E0E0, 0x2050D0, 0xD03030, 3, 4, 4, 45, 8, 506, 4, 6000, 70, 0x707070, 0x404040 },
            { 0xE0E0E0, 0x2050D0, 0xD03030, 3, 3, 5, 40, 8, 506, 4, 6250, 70, 0x806040, 0x503020 },
            { 0xE0E0E0, 0x2050D0, 0xD03030, 3, 5, 2, 35, 7, 506, 4, 6500, 70, 0x4070A0, 0x204060 },
            { 0xE0E0E0, 0x2050D0, 0xD03030, 3, 2, 4, 30, 7, 506, 4, 6750, 70, 0x60A060, 0x306030 }
        }
    };
}
