package org.cocos2dx.lib;

/** Stand-in for the Cocos2d-x engine's helper: keeps the main OBB path and prints it. */
public class Cocos2dxHelper {
    private static String sMainObbPath = "";

    public static void setMainObbPath(String path) {
        sMainObbPath = path;
        System.out.println("Cocos2dxHelper: main OBB " + sMainObbPath);
    }
}
