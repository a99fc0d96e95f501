// Stand-in for Flutter's embedding, written for this project: passes log lines on to android.util.Log.
package io.flutter;

public final class Log {
    private Log() {
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }
}
