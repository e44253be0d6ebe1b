package jp.naver.line.freecoin.sdk;

import android.content.Context;

/** Stand-in for LINE free coin's tracker (ad services are not rebuilt): prints what it is told. */
public class LineTracker {
    private static LineTracker sInstance = null;

    public static void startTracker(Context context) {
        if (sInstance == null) {
            sInstance = new LineTracker();
        }
        System.out.println("LINE: startTracker");
    }

    public static LineTracker getInstance() {
        return sInstance;
    }

    public void sendInstallEvent() {
        System.out.println("LINE: sendInstallEvent");
    }
}
