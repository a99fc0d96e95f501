/*
 * Registers the generated plugins and the PDF view and SkyWay plugins on the engine, then opens a
 * utils method channel. That channel serves two calls: rotateImageWithExif is answered at once
 * with the value ExifUtils returns. getLocationAddress is answered later from a background
 * geocoding task's callback.
 */
package jp.co.dorsaria.ngfclient;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import jp.co.dorsaria.ngfclient.pdfview.PDFViewPlugin;
import jp.co.dorsaria.ngfclient.skyway.SkyWayPlugin;
import jp.co.dorsaria.ngfclient.skyway.SkyWayViewPlugin;
import jp.co.dorsaria.ngfclient.utils.ExifUtils;
import jp.co.dorsaria.ngfclient.utils.geocoder.GeoCoderAsyncTask;

public class MainActivity extends FlutterActivity {

    private static final String UTILS_CHANNEL = "jp.co.dorsaria.ngfclient/utils";


    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {

        GeneratedPluginRegistrant.registerWith(flutterEngine);
        flutterEngine.getPlugins().add(new PDFViewPlugin());
        flutterEngine.getPlugins().add(new SkyWayPlugin());
        flutterEngine.getPlugins().add(new SkyWayViewPlugin());

        //
        // 独自クラスなプラグインを使用するコード
        //
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), UTILS_CHANNEL).setMethodCallHandler((call, result) -> {
            if (call.method.equals("rotateImageWithExif")) {
                String path=call.argument("filePath");
                result.success(ExifUtils.rotateImageWithExif(path));
            }
            if (call.method.equals("getLocationAddress")) {
               Double latitude=call.argument("latitude");
               Double longitude=call.argument("longitude");
               // The Result is captured by the callback, so the Dart call stays pending until the
               // task hands back its value. Latitude and longitude are passed as boxed Doubles
               // straight from the call arguments.
               GeoCoderAsyncTask task=new GeoCoderAsyncTask(getApplicationContext(),latitude,longitude,(ret)->{
                   result.success(ret);
               });
               task.execute();
            }
        });
    }
}
