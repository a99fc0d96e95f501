/*
 * Registers the factory for PDF platform views under the view type
 * jp.co.dorsaria.ngfclient/pdfview. Registration runs through either the Registrar entry point or
 * onAttachedToEngine, and both hand the factory the messenger the views use for their per-id
 * channels.
 */
package jp.co.dorsaria.ngfclient.pdfview;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.PluginRegistry;

public class PDFViewPlugin implements FlutterPlugin {
    public static void registerWith(PluginRegistry.Registrar registrar) {
        registrar.platformViewRegistry().registerViewFactory("jp.co.dorsaria.ngfclient/pdfview", new PDFViewPluginFactory(registrar.messenger()));
    }


    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        binding.getPlatformViewRegistry().registerViewFactory("jp.co.dorsaria.ngfclient/pdfview",
                new PDFViewPluginFactory(binding.getBinaryMessenger()));
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {

    }
}
