package unnamed;

public final class ScriptNames {
    // 0 last key, 1 battle result, 2 chosen option, 3-6 actor x, y, originX, originY,
    // 12 checkFirst, 13 has-pet flag, 14 kept with the save
    public static String[] names = {"key", "battleResult", "choice", "actorX", "actorY", "actorOriginX", "actorOriginY",
            "var7", "var8", "var9", "var10", "var11", "checkFirst", "hasPet", "saveValue"};
}
