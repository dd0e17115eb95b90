/*
 * Holds the game's fixed data as public static tables, with no methods: sprite and map file names,
 * monster placements, exit and start cells, level modes and goals, tile code lists, and on-screen
 * story, hint and item texts. Most per-level tables share one shape: three outer entries of five
 * inner entries each, matching the 1-xx to 3-xx map names. Three static blocks fill
 * monsterActions, monsterIconRegions and levelMonsters when the class first initialises. `final`
 * fixes only the array references, so any caller can still change the contents, and every other
 * user sees the change.
 */
package unnamed;

public final class GameData {
    /**
     * Eight names, the same count as the rows of monsterActions. The first value of every
     * levelMonsters record falls between 0 and 7, the index range of this list, so reordering it
     * changes what those records refer to.
     */
    public static final String[] spriteFileNames = {"xiaoguai.spx", "xie.spx", "kong.spx", "xiezi_1.spx",
            "xiezi_2.spx", "konglong_1.spx", "xiaoguai_1.spx", "boss.spx"};
    public static final byte[][] monsterActions = new byte[8][];

    static {
        // Rows 0 to 6 are identical 0 to 11 sequences, but each is a separate array, so writing
        // into one row leaves the others unchanged.
        GameData.monsterActions[0] = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        GameData.monsterActions[1] = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        GameData.monsterActions[2] = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        GameData.monsterActions[3] = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        GameData.monsterActions[4] = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        GameData.monsterActions[5] = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        GameData.monsterActions[6] = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        // This is the only row that leaves the 0 to 11 sequence: its last four slots all hold 12.
        GameData.monsterActions[7] = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 12, 12, 12, 12};
    }

    /**
     * Three four-value entries that differ only in the first value, which steps by 23 (0, 23, 46).
     * The other three values stay 0, 22 and 23.
     */
    public static final byte[][] monsterIconRegions = new byte[3][];

    static {
        GameData.monsterIconRegions[0] = new byte[]{0, 0, 22, 23};
        GameData.monsterIconRegions[1] = new byte[]{23, 0, 22, 23};
        GameData.monsterIconRegions[2] = new byte[]{46, 0, 22, 23};
    }

    /**
     * Indexed [world][level] as a pair whose second value is 4 in every entry. The first values
     * line up with exitPositions below.
     */
    public static final byte[][][] exitCells = {{{9, 4}, {12, 4}, {4, 4}, {8, 4}, {8, 4}}, {{14, 4}, {8, 4}, {2, 4}, {4, 4}, {15, 4}},
            {{11, 4}, {11, 4}, {3, 4}, {3, 4}, {9, 4}}};
    /**
     * Shape is 3 × 5 levels, each with five records of five bytes. In every record the first value
     * lies in 0 to 7, the fourth in -1 to 8, and the last is always 2.
     */
    public static final byte[][][][] levelMonsters = new byte[3][][][];

    static {
        GameData.levelMonsters[0] = new byte[][][]{{{5, 3, 14, 8, 2}, {1, 13, 4, 7, 2}, {0, 13, 13, 6, 2}, {2, 9, 9, 3, 2}, {1, 5, 9, 5, 2}},
                {{4, 6, 7, 4, 2}, {1, 4, 12, 5, 2}, {7, 10, 3, -1, 2}, {2, 14, 7, 4, 2}, {1, 10, 7, 4, 2}}, {{0, 8, 5, 7, 2}, {1, 3, 11, 7, 2}, {0, 11, 3, 8, 2}, {1, 8, 11, -1, 2}, {1, 14, 14, 7, 2}},
                {{4, 8, 5, 1, 2}, {7, 13, 7, 2, 2}, {4, 10, 7, 5, 2}, {5, 5, 13, -1, 2}, {1, 15, 14, 4, 2}}, {{7, 6, 5, 1, 2}, {7, 7, 9, 7, 2}, {7, 13, 9, 3, 2}, {2, 13, 12, 6, 2}, {1, 5, 12, 8, 2}}};
        GameData.levelMonsters[1] = new byte[][][]{{{2, 5, 7, 6, 2}, {3, 6, 14, -1, 2}, {4, 9, 7, -1, 2}, {2, 14, 6, 6, 2}, {1, 11, 13, 6, 2}},
                {{0, 9, 4, 6, 2}, {0, 9, 6, -1, 2}, {2, 10, 12, -1, 2}, {2, 3, 12, 6, 2}, {2, 15, 10, 6, 2}}, {{0, 5, 13, -1, 2}, {0, 14, 5, 3, 2}, {2, 11, 8, -1, 2}, {2, 6, 5, 7, 2}, {2, 13, 14, 5, 2}},
                {{7, 5, 7, 8, 2}, {7, 5, 15, 3, 2}, {5, 10, 12, 8, 2}, {2, 12, 7, 8, 2}, {3, 15, 10, 6, 2}}, {{4, 4, 5, 7, 2}, {4, 4, 11, 7, 2}, {0, 10, 6, 3, 2}, {1, 15, 8, 7, 2}, {1, 13, 13, 7, 2}}};
        GameData.levelMonsters[2] = new byte[][][]{{{1, 5, 5, 7, 2}, {7, 11, 7, 0, 2}, {7, 11, 5, 3, 2}, {7, 11, 11, 6, 2}, {1, 13, 13, -1, 2}},
                {{1, 5, 6, 1, 2}, {1, 11, 4, 0, 2}, {0, 13, 10, 5, 2}, {1, 11, 11, 6, 2}, {1, 13, 13, 2, 2}}, {{2, 8, 4, 2, 2}, {2, 9, 6, 4, 2}, {0, 6, 11, 4, 2}, {1, 13, 8, 4, 2}, {1, 13, 13, 4, 2}},
                {{5, 7, 5, 2, 2}, {4, 2, 7, 8, 2}, {0, 13, 4, 8, 2}, {6, 15, 7, 8, 2}, {1, 11, 13, 3, 2}}, {{2, 6, 6, 0, 2}, {3, 5, 13, 2, 2}, {4, 12, 4, 8, 2}, {1, 14, 11, 4, 2}, {7, 10, 14, 3, 2}}};
    }

    /**
     * Same [world][level] layout as exitCells, holding one two-value pair per level. All values
     * fall between 2 and 5.
     */
    public static final byte[][][] playerStartCells = {{{3, 4}, {4, 3}, {5, 2}, {3, 2}, {3, 2}}, {{3, 3}, {3, 3}, {4, 4}, {4, 4}, {3, 3}},
            {{4, 4}, {4, 3}, {4, 4}, {5, 2}, {5, 2}}};
    /**
     * Each level's array starts with a marker element followed by story lines that are already
     * broken at about ten characters. The marker is "0" for the first four levels of world one and
     * "" everywhere else, so code that prints from index 0 would show it.
     */
    public static final String[][][] storyTexts = {{{"0", "嗨！欢迎来到魔法炸弹", "人世界，你现在脚下所", "站在的土地曾经是一个", "繁华的部落，但是由于", "魔王的入侵，很多人都", "已经被害了，魔王为了", "统治这个世界，它绑架", "了这个部落最具有影响", "力的老者，这位老者身", "上保留着一个绝密魔法", "手册，这个手册不能落", "入魔王手中，不然后果", "不堪设想，现在你被困", "在了这个地方了，你需", "要找到一把钥匙打开大", "门（钥匙在其中一个小", "怪身上），然后去拯救", "老者。由于时间紧迫，", "你只有3分30秒的时间", "去完成这个任务，加油！"}, {"0", "现在你已经进入第二个", "小关了，现在部落面流", "行瘟疫了，你现在需要", "搜集3瓶药水去解救他", "们。"}, {"0", "毒蝎子发疯了，现在开", "始到处肆意杀掠了，你", "需要去阻止他们，杀死", "3只毒蝎子"}, {"0", "之前你杀了不少毒蝎子", "现在导致你体内已经中", "毒了，在毒性还没有发", "作之前赶紧找到一瓶解", "药来驱散体内病毒吧，", "记住了你只有2分钟的", "时间。"}, {"", "恭喜你已经闯入了第五", "小关了，你的任务是在", "1分钟30秒内需找到开", "启下一关的钥匙"}}, {{"", "你现在已经到达丛林了", "丛林之门需要寻找到3", "把钥匙才能打开通往下", "一关的大门，好好加油"}, {"", "欢迎你进入第二小关了", "你需要杀死三只恐龙,", "因为他们把植物都快吃", "光了。"}, {"", "欢迎你进入第三小关了", "在这个你需要杀死两只", "仙人掌即可过关。"}, {"", "欢迎你进入第四小关了", "在这个你需要在2分钟", "30秒寻找到钥匙开启大", "门。"}, {"", "欢迎你进入第五小关了", "食物已经不够了，你", "需要搜集四个胡萝卜", "不然你会饿死的。"}}, {{"", "恭喜你进入了第三大关", "的第一小关，本关你的", "重要任务就是在三分钟", "三十秒内需要找开启下", "一关的大门。"}, {"", "恭喜你进入了第三大关", "的第二小关，本关的任", "物杀死四只蝎子。"}, {"", "这里已经蔓延着一种病", "毒了，为了不让自己中", "毒，最好先搜集四瓶万", "能药水，以防不测。"}, {"", "你身上的食物已经被吃", "完了，你需要搜集三个", "苹果来充饥。"}, {"", "你再一次中毒了啊，需", "要找到一瓶万能药解毒", "这已经是最后一关了，", "一定要撑住啊。"}}};
    /**
     * Shorter per-level goal hints, one to three lines each, indexed [world][level] like
     * storyTexts.
     */
    public static final String[][][] hintTexts = {{{"在3分30秒内", "寻找钥匙，开启", "下一关大门。"}, {"在四分钟内搜", "索到3瓶药水", "他们在怪物身上"}, {"在四分钟内杀", "死三只毒蝎子"}, {"找到一瓶解药", "来驱散体内病毒"}, {"在1分钟30秒", "内寻找钥匙，开", "启下一关大门"}}, {{"在四分钟内搜", "索到3把通往", "下一关的钥匙"}, {"在五分钟杀死", "死三只恐龙"}, {"在五分钟杀死", "死两只仙人掌"}, {"在2分30秒内", "寻找钥匙，开启", "下一关大门。"}, {"在6分钟之内", "搜索到四个胡", "萝卜才能过关。"}}, {{"在三分钟内需找", "到开启下一关", "大门的钥匙"}, {"在三分钟内杀死", "4只蝎子，之后", "即可通关。"}, {"在三分钟内搜集", "到四瓶万能药水", "即可通关。"}, {"在三分钟内搜集", "到三个苹果", "即可通关。"}, {"在两分钟赶紧找", "到一瓶万能药", "解毒。"}}};
    /**
     * One map file per [world][level], matching the 3 × 5 shape of the other level tables.
     */
    public static final String[][] mapFileNames = {{"1-01.mapx", "1-02.mapx", "1-03.mapx", "1-04.mapx", "1-06.mapx"}, {"2-01.mapx", "2-02.mapx", "2-03.mapx", "2-04.mapx", "2-05.mapx"},
            {"3-01.mapx", "3-02.mapx", "3-03.mapx", "3-04.mapx", "3-05.mapx"}};
    /**
     * Three entries, the same count as monsterIconRegions, though nothing here ties the two
     * together.
     */
    public static final String[] itemSpriteNames = {"baokuai.spx", "huabao.spx", "xuebao.spx"};
    /**
     * Each of these tile lists contains -2 exactly once. Some repeat a code (45 appears twice in
     * tilesWorld1Level2, and 6 twice in tilesWorld2Level1), so the lists are not sets, and the
     * position of a code can matter more than whether it is present.
     */
    public static final byte[] tilesWorld1Level1 = {41, 14, 25, 26, 27, 28, 29, 30, 34, 35, 36, 37, 38, 39, 40, -2, 6, 52, 53, 10, 12};
    public static final byte[] tilesWorld1Level2 = {25, 26, 27, 28, 30, 34, 35, 36, 37, 38, 39, 14, 41, -2, 46, 48, 45, 52, 53, 10, 6, 12, 44, 43, 29, 45, 47};
    /**
     * This has the same contents as tilesWorld1Level2 but is a separate array. Changing one element
     * does not change the other.
     */
    public static final byte[] tilesWorld1Level3 = {25, 26, 27, 28, 30, 34, 35, 36, 37, 38, 39, 14, 41, -2, 46, 48, 45, 52, 53, 10, 6, 12, 44, 43, 29, 45, 47};
    /**
     * The first 27 entries match tilesWorld1Level2, followed by four more.
     */
    public static final byte[] tilesWorld1Level4 = {25, 26, 27, 28, 30, 34, 35, 36, 37, 38, 39, 14, 41, -2, 46, 48, 45, 52, 53, 10, 6, 12, 44, 43, 29, 45, 47, 15, 16, 20, 21};
    public static final byte[] tilesWorld1Level5 = {52, -2, 53, 15, 16, 20, 21, 14, 6, 25, 26, 27, 28, 29, 30, 34, 35, 36, 37, 38, 39};
    public static final byte[] tilesWorld2Level1 = {6, 8, 14, 16, -2, 36, 21, 28, 23, 30, 35, 6, 22, 25, 26, 24, 31, 33, 39};
    public static final byte[] tilesWorld2Level2 = {6, 8, 14, 16, -2, 36, 21, 28, 23, 30, 35, 6, 22, 42, 43, 44, 34, 41, 48, 25, 26, 24, 31, 33, 39};
    public static final byte[] tilesWorld2Level3 = {6, 8, 14, 16, -2, 31, 39, 28, 35, 6, 24, 25, 26, 33, 42, 43, 44, 34, 41, 48};
    public static final byte[] tilesWorld2Level4 = {6, 8, 14, 16, -2, 31, 39, 28, 35, 6, 24, 25, 26, 33, 42, 43, 44, 34, 41, 48, 21, 22, 23, 28, 30, 36};
    /**
     * tilesWorld3Level2, 3 and 4 equal this list plus eight more codes. Level 5 differs in both content
     * and order.
     */
    public static final byte[] tilesWorld3Level1 = {-2, 6, 7, 8, 12, 14, 18, 19, 20, 9, 15, 21, 10, 16, 23, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 54, 60};
    public static final byte[] tilesWorld3Level2 = {-2, 6, 7, 8, 12, 14, 18, 19, 20, 9, 15, 21, 10, 16, 23, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 54, 60, 43, 44, 45, 49, 51, 55, 57, 62};
    public static final byte[] tilesWorld3Level3 = {-2, 6, 7, 8, 12, 14, 18, 19, 20, 9, 15, 21, 10, 16, 23, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 54, 60, 43, 44, 45, 49, 51, 55, 57, 62};
    public static final byte[] tilesWorld3Level4 = {-2, 6, 7, 8, 12, 14, 18, 19, 20, 9, 15, 21, 10, 16, 23, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 54, 60, 43, 44, 45, 49, 51, 55, 57, 62};
    public static final byte[] tilesWorld3Level5 = {-2, 18, 19, 20, 9, 15, 21, 10, 16, 23, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 47, 59, 65, 63, 58, 39, 40, 41, 42, 43, 44, 45, 49, 51, 55, 57, 62};

    /**
     * In most entries the first value equals 24 × the matching exitCells first value − 29; for
     * example cell 9 gives 216 − 29 = 187. Cell 2 gives 20, not 19, and the last entry is (182,
     * 24) against cell 9, so editing one table does not let this one be recomputed by formula.
     */
    public static final short[][][] exitPositions =
            {{{187, 19}, {259, 19}, {67, 19}, {163, 19}, {163, 19}},
                    {{307, 19}, {163, 19}, {20, 19}, {67, 19}, {331, 19}},
                    {{235, 19}, {235, 19}, {43, 19}, {43, 19}, {182, 24}}};

    /**
     * One byte per level, using only the values 0, 2, 3 and 4.
     */
    public static final byte[][] levelModes = {{0, 2, 4, 3, 0}, {2, 4, 4, 0, 2}, {0, 4, 2, 2, 3}};

    /**
     * A level's entry is empty exactly where levelModes holds 0. Every other level has a pair
     * whose first value lies in 0 to 8, the index range of itemDescriptions. For example, world
     * one level two is {4, 3} with mode 2.
     */
    public static final byte[][][] levelGoals =
            {{{}, {4, 3}, {1, 3}, {4, 1}, {}}, {{6, 3}, {2, 3}, {0, 1}, {}, {7, 4}}, {{}, {1, 4}, {4, 3}, {8, 3}, {4, 1}}};

    /**
     * Eleven four-value entries, two more than itemDescriptions. The last two are only 5 high,
     * while the others range from 14 to 21.
     */
    public static byte[][] itemRegions =
            {{0, 0, 18, 18}, {18, 5, 17, 14}, {1, 19, 16, 16}, {20, 20, 15, 18}, {2, 36, 14, 16}, {17, 39, 16, 15},
                    {1, 2, 15, 21}, {17, 0, 20, 18}, {41, 1, 18, 19}, {0, 55, 20, 5}, {18, 19, 20, 5}};

    /**
     * Each entry gives the item's name first and then its description lines, so a caller skipping
     * index 0 gets only the body text. There are nine entries, indices 0 to 8.
     */
    public static String[][] itemDescriptions =
            {{"大招", "哈哈，找到了一个大", "招，能秒杀当前屏幕", "所有怪物按0键释放"},
                    {"天使之翼", "听外面的一些人说，", "得到此物者，走路就", "可以直接穿过障碍物，", "方便多了。"},
                    {"光球丸", "嘿嘿，得到这个了，", "我的炸弹爆炸时间就", "缩短了两倍了。"},
                    {"爆炸丸", "吃了这个东西，我的", "爆炸范围就增大2倍", "了。"},
                    {"万能药", "这种药品能解开任何", "一种毒素。"},
                    {"控制器", "这个东西能随意的控", "制炸弹的爆炸时间。", "按五键释放炸弹之后", "再按五键就能引爆", "炸弹。"},
                    {"钥匙", "哈哈，找了一把钥匙了"},
                    {"胡萝卜", "这个东西能延长10s", "游戏时间。"},
                    {"苹果", "这个东西能延长20s,", "游戏时间。"}};
}
