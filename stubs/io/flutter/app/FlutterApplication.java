// Stand-in for Flutter's embedding, written for this project: a plain Application.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
