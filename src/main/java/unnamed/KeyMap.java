package unnamed;

/**
 * Turns a device key code into the codes GameCanvas switches on: -2 down, 15 up, 14 left,
 * 13 right, 12 OK, 11 right soft, 10 left soft; digits stay as they are.
 */
public final class KeyMap {
    // per key table: up, down, left, right, OK, left soft, right soft
    private static final int[][] KEY_CODES = {{-1, -2, -3, -4, -5, -6, -7}};
    private static final int[] MAPPED = {15, -2, 14, 13, 12, 10, 11};
    private static byte keyIndex;

    public static void setKeyIndex(byte index) {
        keyIndex = index;
    }

    public static int mapKey(int keyCode) {
        for (int i = 0; i < MAPPED.length; ++i) {
            if (KEY_CODES[keyIndex][i] == keyCode) {
                return MAPPED[i];
            }
        }
        return keyCode;
    }
}
