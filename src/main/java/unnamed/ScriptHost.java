/*
 * Three parallel tables of 78 entries each, indexed by command code 0 to 77, so entry i of each
 * table describes the same command. For example, code 9, dialogue, takes one string and two ints,
 * and code 4, calculate, keeps its string count in the file and takes no ints.
 */
package unnamed;

/** Command names and argument counts of the .sc script format; -1 = the count is stored in the file. */
public interface ScriptHost {
    /**
     * The unusedN names hold their code positions so that the later codes keep their numbers.
     */
    String[] commandNames = {
            "setVar", "jumpIfNotEqual", "jumpIfAtMost", "jumpIfAtLeast", "calculate", "placeActor", "pushActor", "turnActor",
            "moveActor", "dialogue", "closeDialogue", "credits", "closeCredits", "wait", "jump", "choice",
            "closeChoice", "bottomText", "closeBottomText", "waitKey", "acceptTask", "completeTask", "setState", "encounter",
            "mapEvent", "unused25", "scrollMap", "loadMap", "actorTarget", "unused29", "random", "unused31",
            "unused32", "saveEmptySlots", "loadSlot", "toast", "nextToast", "itemShop", "mapAnimation", "elementVisible",
            "playMusic", "stopMusic", "actorVisible", "cameraFocus", "emote", "pressKey", "walkActor", "abandonTask",
            "changeArea", "loopMode", "weather", "cutScene", "end", "actorAction", "gameOver", "unused55",
            "gameOverPage", "preloadSheet", "freezeMap", "captionedEffect", "defineLocal", "push", "pop", "return",
            "unused64", "unused65", "clearLocals", "deleteVar", "shake", "flash", "blockMap", "system",
            "wipe", "jumpIfEqual", "endEffects", "unused75", "jumpIfLess", "jumpIfGreater"
    };

    /**
     * Code 71, system, reads both its string count and its int count from the file.
     */
    int[] stringArgCounts = {
            1, 1, 1, 1, -1, 0, 0, 0, 0, 1, 0, 2, 0, 0, 0, -1, 0, 3, 0, 0,
            0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 1, 0,
            1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 2,
            1, 1, 1, 0, 0, 0, 0, 1, 0, 2, 0, -1, 0, 1, 1, 0, 1, 1
    };

    /**
     * Code 57, preloadSheet, takes the most ints, 11; code 19, waitKey, keeps its int count in the
     * file.
     */
    int[] intArgCounts = {
            1, 2, 2, 2, 0, 3, 3, 2, 3, 2, 0, 0, 0, 1, 1, 0, 0, 0, 0, -1,
            1, 1, 1, 3, 8, 0, 2, 2, 2, 0, 2, 1, 1, 0, 1, 1, 0, 1, 6, 3,
            1, 0, 2, 1, 2, 1, 3, 1, 1, 1, 3, 0, 0, 2, 0, 0, 0, 11, 1, 5,
            1, 0, 0, 0, 0, 1, 0, 0, 2, 1, 1, -1, 4, 2, 0, 0, 2, 2
    };
}
