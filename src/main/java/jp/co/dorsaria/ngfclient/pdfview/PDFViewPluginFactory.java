/*
 * Gives the platform view system one new FlutterPDFView per create() call, sharing the messenger
 * given at construction and passing on the view id. The creation arguments are decoded with
 * StandardMessageCodec but not used.
 */
package jp.co.dorsaria.ngfclient.pdfview;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Creates one FlutterPDFView per platform view id.
 */
public class PDFViewPluginFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;

    public PDFViewPluginFactory(BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        return new FlutterPDFView(context, messenger, id);
    }
}
