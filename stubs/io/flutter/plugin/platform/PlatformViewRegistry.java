// Stand-in for Flutter's embedding, written for this project: keeps the view factories by view
// type, and the views that the Dart side (the example and the tests) creates by id.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public boolean registerViewFactory(String viewType, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewType, factory) == null;
    }

    /**
     * Creates a view of a registered type as Dart would, with the activity as its context.
     */
    public PlatformView createView(Context context, String viewType, int id, Object args) {
        PlatformView view = factories.get(viewType).create(context, id, args);
        views.put(id, view);
        return view;
    }

    public PlatformView getView(int id) {
        return views.get(id);
    }

    public void disposeView(int id) {
        views.remove(id).dispose();
    }
}
