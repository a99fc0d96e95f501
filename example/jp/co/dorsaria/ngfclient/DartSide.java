/*
 * Drives the app from JUnit the way its Dart code would. launch() builds MainActivity and keeps
 * its engine's DartExecutor and PlatformViewRegistry. call(), listen() and view() go through those
 * two and then drain the main looper, so posted answers and events are in place before they
 * return. run() reads a script, swaps in $NAME values saved from earlier answers, and hands each
 * line to execute(). execute() maps the first word onto those methods or onto activity, locale and
 * DeviceGeocoder controls. launch() must come first, since every other method uses the fields it
 * sets.
 */
package jp.co.dorsaria.ngfclient;

import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the app's Dart side, which is not in this repo: launches MainActivity under Robolectric and
 * runs a file of calls against its channels and views, printing every answer and event.
 * Run: mvn -q test -Dtest=DartSide -Dcalls=example/calls.txt
 * The tests drive the app through the same methods (launch, call, listen, view).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class DartSide {
    /**
     * Matched against the whole line. Group 3 is lazy, so a trailing " as NAME" goes to group 4
     * instead of into the JSON. For "call ch m [1] as X", group 3 is [1] and group 4 is X. For
     * "call ch m", group 3 is empty and group 4 is null.
     */
    private static final Pattern CALL = Pattern.compile("call (\\S+) (\\S+) ?(.*?)(?: as (\\w+))?");

    public ActivityController<MainActivity> activity;
    public DartExecutor dart;
    public PlatformViewRegistry views;
    /**
     * Answers saved by "call ... as NAME", keyed by NAME; run() pastes them into later lines
     * wherever $NAME appears.
     */
    private final Map<String, String> names = new HashMap<>();
    /**
     * Set only by run(), so tests that call the methods directly print no events.
     */
    private boolean echo;

    /**
     * Launches MainActivity; AsyncTasks then run on the caller and post their result to the main
     * looper, which call() runs until idle.
     */
    public DartSide launch() {
        // Set before the activity is built, so AsyncTask work runs inline on the calling thread
        // instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        dart = activity.get().getFlutterEngine().getDartExecutor();
        views = activity.get().getFlutterEngine().getPlatformViewRegistry();
        return this;
    }

    /**
     * Runs every task queued on the paused main looper; results that handlers post there are only
     * delivered once this runs.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Invokes a method as Dart would and gives its answer once the main looper is idle.
     */
    public Answer call(String channel, String method, Object arguments) {
        // Passed as the Result, so its fields fill in when the handler answers. If nothing has
        // answered by the time idle() returns, toString() reads "no answer".
        Answer answer = new Answer();
        dart.invokeMethod(channel, method, arguments, answer);
        idle();
        return answer;
    }

    /**
     * Subscribes to an event channel; the list fills with its events as they come.
     */
    public List<Object> listen(String channel) {
        List<Object> events = new ArrayList<>();
        // Errors and end of stream are added as strings to the same list as the events, so one
        // list shows the whole stream in order.
        boolean listening = dart.listen(channel, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                add(event);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                add("error " + errorCode + " " + errorMessage);
            }

            @Override
            public void endOfStream() {
                add("endOfStream");
            }

            private void add(Object event) {
                events.add(event);
                if (echo) {
                    System.out.println("  event " + channel + " " + event);
                }
            }
        });
        // A refused listen is recorded as an entry, so a caller that checks isEmpty() can tell a
        // silent channel from one nobody handles.
        if (!listening) {
            events.add("no stream handler");
        }
        return events;
    }

    public PlatformView view(String viewType, int id, Object arguments) {
        // idle() afterwards lets work that the view posted while it was being created finish
        // before the view is returned.
        PlatformView view = views.createView(activity.get(), viewType, id, arguments);
        idle();
        return view;
    }

    @Test
    public void run() throws Exception {
        echo = true;
        launch();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // Substitution is plain text: with NAME bound to abc, "call ch m "$NAME"" becomes
            // "call ch m "abc"". A null answer is stored as the text null.
            for (Map.Entry<String, String> name : names.entrySet()) {
                line = line.replace("$" + name.getKey(), name.getValue());
            }
            System.out.println("> " + line);
            execute(line);
            // Drains anything the command posted, such as lifecycle callbacks, before the next
            // line runs.
            idle();
        }
    }

    private void execute(String line) throws Exception {
        // The line is split into at most four words, so the JSON at the end of a view line may
        // contain spaces. A missing word makes the array index throw, which ends run() with that
        // exception.
        String[] words = line.split(" ", 4);
        switch (words[0]) {
            case "call" -> {
                Matcher call = CALL.matcher(line);
                if (!call.matches()) {
                    System.out.println("  usage: call <channel> <method> [json] [as NAME]");
                    return;
                }
                Answer answer = call(call.group(1), call.group(2), json(call.group(3)));
                System.out.println("  " + answer);
                if (call.group(4) != null) {
                    // Only the success value is saved; after an error answer, value is still null
                    // and the name is bound to the text null.
                    names.put(call.group(4), String.valueOf(answer.value));
                }
            }
            case "listen" -> listen(words[1]);
            case "view" -> System.out.println("  " + view(words[1], Integer.parseInt(words[2]),
                    json(words.length > 3 ? words[3] : "")).getView().getClass().getName());
            case "tap" -> views.getView(Integer.parseInt(words[1])).getView().performClick();
            case "dispose" -> views.disposeView(Integer.parseInt(words[1]));
            case "activity" -> {
                switch (words[1]) {
                    case "pause" -> activity.pause();
                    case "resume" -> activity.resume();
                    // Robolectric's controller moves through lifecycle states in order, so destroy
                    // has to pass through pause and stop first.
                    case "destroy" -> activity.pause().stop().destroy();
                    default -> System.out.println("  unknown: " + line);
                }
            }
            // Changes the JVM default locale, which later DeviceGeocoder.answer() calls use for
            // the Address they build.
            case "locale" -> Locale.setDefault(Locale.forLanguageTag(words[1]));
            case "address" -> {
                // Expects three fields split on '|', as in "address a|b|c"; fewer than three
                // fields throws.
                String[] parts = line.substring("address ".length()).split("\\|");
                DeviceGeocoder.answer(parts[0], parts[1], parts[2]);
            }
            default -> System.out.println("  unknown: " + line);
        }
    }

    /**
     * Turns JSON into the values Dart's codec gives Java: Maps, Lists, String, Integer, Double,
     * Boolean, null.
     */
    static Object json(String text) throws Exception {
        // Empty text means no arguments and gives null. Otherwise only the first JSON value in the
        // text is read.
        return text.isEmpty() ? null : java(new JSONTokener(text).nextValue());
    }

    /**
     * Converts recursively, so nested objects and arrays become nested Maps and Lists, and
     * org.json's NULL marker becomes a real null. For {"a":[1,null]}, the result maps a to a List
     * holding 1 and null.
     */
    private static Object java(Object value) throws Exception {
        if (value instanceof JSONObject object) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, java(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray array) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(java(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * A method call's answer: "ok", "error" or "notImplemented"; null while none has come.
     */
    public static class Answer implements MethodChannel.Result {
        public String kind;
        public Object value;
        public String code;
        public String message;

        @Override
        public void success(Object result) {
            kind = "ok";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            kind = "error";
            code = errorCode;
            message = errorMessage;
        }

        @Override
        public void notImplemented() {
            kind = "notImplemented";
        }

        @Override
        public String toString() {
            // success(null) prints "ok null" and success("") prints "ok " with a trailing space;
            // tests compare against these exact strings.
            return kind == null ? "no answer" : "ok".equals(kind) ? "ok " + value
                    : "error".equals(kind) ? "error " + code + " " + message : kind;
        }
    }
}
