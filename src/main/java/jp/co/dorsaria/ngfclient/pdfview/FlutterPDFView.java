/*
 * Hosts a PDF viewer as a Flutter platform view, with one method channel and one event channel
 * whose names end in the view id. Dart sends load with a file path, reload, or jumpTo with a page
 * over the method channel. A load's Result stays pending until the viewer's onLoad or onError
 * callback answers it with page count and metadata, or with an error. Page changes and taps go
 * back as event maps only while Dart listens. The shown page is remembered so a reload reopens it,
 * and PDF date strings become epoch milliseconds.
 */
package jp.co.dorsaria.ngfclient.pdfview;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.PdfDocument;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;

import org.apache.commons.lang3.StringUtils;

public class FlutterPDFView implements PlatformView, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    private static final String TAG="FlutterPDFView";

    /**
     * 日付を表す文字列の年、月、日、時、分、秒に該当する文字長
     * {フィールド, 文字長, 補正値} の繰り返し
     */
    private static final int[] DATE_SPACE = {
            Calendar.YEAR, 4, 0,
            Calendar.MONTH, 2, -1,
            Calendar.DATE, 2, 0,
            Calendar.HOUR_OF_DAY, 2, 0,
            Calendar.MINUTE, 2, 0,
            Calendar.SECOND, 2, 0
    };

    private PDFView pdfView;
    /**
     * Groups the load request state: the path, the pending result and its sent flag are reset
     * together, and the load starts inside the same block.
     */
    private final Object loadResultSendLock=new Object();

    private final Context context;
    private final MethodChannel methodChannel;
    private final EventChannel eventChannel;

    /**
     * Null while no Dart listener is subscribed; every sender checks it and drops the event when
     * null.
     */
    private EventChannel.EventSink _eventSink;


    private String filePath;
    /**
     * Result of the latest load call; loadResultSend marks it answered so the callbacks reply at
     * most once, as a Flutter Result takes a single reply.
     */
    private MethodChannel.Result loadResult;
    private boolean loadResultSend=false;
    /**
     * Last page shown; passed as defaultPage so a reload reopens the same page. A load starts the
     * new file at its first page.
     */
    private int currentPage =0;

    /**
     * The viewer is built before the channels are opened; the id keeps the channels of several
     * views apart.
     */
    FlutterPDFView(Context context, BinaryMessenger messenger, int id) {
        this.context = context;
        createPDFView(context);
        this.methodChannel = new MethodChannel(messenger, "jp.co.dorsaria.ngfclient/pdfview_" + id);
        this.methodChannel.setMethodCallHandler(this);

        this.eventChannel=new EventChannel(messenger,"jp.co.dorsaria.ngfclient/pdfview_event_" + id);
        this.eventChannel.setStreamHandler(this);
    }

    private void createPDFView(Context context){
        try{
            if(pdfView!=null){
                pdfView.recycle();
            }
        }catch (Exception e){
            Log.e(TAG,"pdfView dispose failed",e);
        }
        pdfView=new PDFView(context,null);
        pdfView.setBackgroundColor(Color.GRAY);
        // A tap reaches Dart as an onTap event only while a listener is subscribed.
        pdfView.setOnClickListener((v)->{
            if(_eventSink==null){
               return;
            }
            Map<String, Object> rets = new HashMap<>();
            rets.put("event", "onTap");
            _eventSink.success(rets);
        });
    }


    @Override
    public View getView() {
        return pdfView;
    }

    /**
     * Handlers are detached first so no later call or listen reaches the recycled viewer.
     */
    @Override
    public void dispose() {
        methodChannel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);
        pdfView.recycle();
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "load":
                synchronized (loadResultSendLock) {
                    filePath = (String)methodCall.arguments;
                    loadResult=result;
                    loadResultSend=false;
                    currentPage=0;
                    load();
                }
                break;
            case "reload":
                // Reload reuses the last file path and answers this call at once; its load
                // callbacks reply only to a still pending load result.
                load();
                result.success(null);
                break;
            case "jumpTo":
                jumpTo((Integer)methodCall.arguments);
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
    }

    /**
     * Ignored until a load has set a file path; true asks PDFView to animate the jump.
     */
    private void jumpTo(Integer page) {
        if(pdfView==null){
            return;
        }
        if(filePath==null){
            return;
        }
        pdfView.jumpTo(page,true);
    }

    /**
     * Returns silently without a path, so a reload before any load answers success but shows
     * nothing. Otherwise the results arrive only through the callbacks below.
     */
    private void load() {
        if(pdfView==null){
            return;
        }
        if(filePath==null){
            return;
        }
        File file=new File(filePath);
        pdfView.fromFile(file)
                .defaultPage(currentPage)
                .pageFling(true)
                .enableSwipe(true)
                .pageFitPolicy(FitPolicy.BOTH)
                .swipeHorizontal(true)
                .pageSnap(true)
                .spacing(5)
                .autoSpacing(true)
                .onLoad(pageCount->{
                    // Replies only to a load call that is still unanswered; a reload after the
                    // load was answered sends nothing.
                    if(loadResult==null) {
                        return;
                    }
                    if(loadResultSend) {
                        return;
                    }
                    Map<String, Object> rets = new HashMap<>();
                    rets.put("totalPage", pdfView.getPageCount());
                    PdfDocument.Meta meta=pdfView.getDocumentMeta();
                    if(meta!=null){
                        rets.put("subject", meta.getSubject());// 件名
                        rets.put("title", meta.getTitle());// タイトル
                        // Dates become epoch milliseconds, or null when missing or unparsable.
                        rets.put("dateCreated", pdfDateStringToMillis(meta.getCreationDate()));// 作成日
                        rets.put("dateUpdated", pdfDateStringToMillis(meta.getModDate()));// 修正日
                        rets.put("author", meta.getAuthor());// 作成者
                        rets.put("creator", meta.getCreator());// 作成ソフトウェア
                        rets.put("producer", meta.getProducer());// PDF 作成ライブラリ
                    }
                    loadResult.success(rets);
                    loadResultSend=true;
                })
                .onError(error->{
                    // An error with no pending load call, such as one raised during a reload, is
                    // only logged.
                    if(loadResult!=null&&!loadResultSend) {
                        loadResult.error("ERROR_PDF_LOAD_FAILED", error.getMessage(),null);
                        loadResultSend=true;
                        return;
                    }
                    Log.d(TAG,"ERROR_PDF_LOAD_FAILED:"+error.getMessage());

                })
                .onPageChange((page, totalPages) -> {
                    //ブロードキャスト

                    if(currentPage==page) {
                        return;
                    }
                    // Stored before the listener check, so a reload reopens this page even when
                    // nobody listens.
                    currentPage=page;

                    if(_eventSink==null) {
                        return;
                    }
                    Map<String, Object> rets = new HashMap<>();
                    rets.put("event", "onPageChanged");
                    rets.put("pageNumber", page);
                    _eventSink.success(rets);
                })
                .load();
    }

    /**
     * 文字列を日時ミリ秒に変換処理
     *
     * @param dateString {@link String} 日付文字列
     * @return {@link Long}ミリ秒。変換出来ない場合はnull
     */
    private Long pdfDateStringToMillis(String dateString) {
        // StringUtils.isEmpty covers both null and empty, and both yield null without parsing.
        Calendar calendar = null;
        if (StringUtils.isEmpty(dateString)) {
            // 何もしない
        } else {
            // 日付文字列をカレンダーに変換
            try {
                calendar = decodePdfDate(dateString);
            } catch (Exception e) {
                Log.e(TAG, "pdfDateStringToMillis convertion failed:" + dateString);
                calendar = null;
            }
        }
        return calendar != null ? calendar.getTimeInMillis() : null;
    }

    /**
     * PDFの日付文字列をカレンダーに変換処理
     * PDF日付文字列の例 : D:20160324144500+09'00'
     * をロジックから解析できる。
     *
     * @param dateString {@link String}日付文字列
     * @return {@link Calendar}変換後のカレンダー。変換出来ない場合はnull
     */
    private Calendar decodePdfDate(String dateString) {
        // Drops the D: prefix and takes the zone from a Z, +HH'mm' or -HH'mm' part. It then reads
        // fixed-width fields up to where that part starts. Any parse or index failure returns
        // null.
        Calendar calendar = null;
        try {
            // D: は変換処理の不要な文字
            if (dateString.startsWith("D:")) {
                dateString = dateString.substring(2);
            }


            // 日付文字列の長さ
            int dateStringLength = dateString.length();
            // 日付終了
            int max_posi;

            int o = dateString.indexOf('Z');
            if (o >= 0) {
                // UTC
                calendar = new GregorianCalendar(new SimpleTimeZone(0, "ZPDF"));
                max_posi = o;
            } else {
                // ローカルタイム
                int sign = 1;
                int minute = 0;

                // A minus is looked for only when there is no plus, and it is searched across the
                // whole remaining string.
                o = dateString.indexOf('+');
                if (o < 0) {
                    o = dateString.indexOf('-');
                    sign = -1;
                }

                if (o < 0) {
                    // 時差情報はない
                    calendar = new GregorianCalendar();
                    // Without an offset the default time zone is used and the whole string is read
                    // as fields.
                    max_posi = dateStringLength;
                } else {
                    // 時差があるので文字列の最後は時差
                    max_posi = o;

                    // 時間部分
                    int hour = Integer.parseInt(dateString.substring(o + 1, o + 3));
                    // 分部分
                    if (o + 5 < dateString.length()) {
                        // Minutes are read only when the string reaches two characters past the
                        // apostrophe, so +09 alone means nine hours.
                        minute = Integer.parseInt(dateString.substring(o + 4, o + 6));
                    }

                    minute += 60 * hour;

                    // For +09'00', hour 9 and minute 0 give 540 minutes, an offset of 540*60*1000
                    // = 32400000 ms; a minus sign makes it negative.
                    calendar = new GregorianCalendar(new SimpleTimeZone(
                            sign * minute * 60 * 1000, "ZPDF"));
                }
            }
            // [YYYY]MMddHHmmss
            calendar.clear();

            // calendar.clear() above leaves any field the string omits at its default. The loop
            // reads 4, 2, 2, 2, 2 and 2 digits from position 0 until max_posi, which is 14 in the
            // example, so all six fields are set. Month gets -1 because Calendar months count from
            // 0. A field cut short, as in a five-digit string, makes substring throw, and null is
            // returned.
            for (int i = 0, posi = 0; i < DATE_SPACE.length && posi < max_posi; i += 3) {
                calendar.set(DATE_SPACE[i], Integer.parseInt(
                        dateString.substring(posi, posi + DATE_SPACE[i + 1])
                ) + DATE_SPACE[i + 2]);
                posi += DATE_SPACE[i + 1];
            }
        } catch (Exception ignore) {
            return null;
        }
        return calendar;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        _eventSink=events;
    }

    @Override
    public void onCancel(Object arguments) {
        _eventSink=null;
    }
}
