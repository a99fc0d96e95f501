/*
 * Application-level owner of the PeerWrapper map, which LifeCycleObserver reaches through the
 * HasSkyWayCache interface on the application context.
 */
package jp.co.dorsaria.ngfclient;

import io.flutter.app.FlutterApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.dorsaria.ngfclient.skyway.HasSkyWayCache;
import jp.co.dorsaria.ngfclient.skyway.PeerWrapper;

public class NgfApplication extends FlutterApplication implements HasSkyWayCache {

    /**
     * A concurrent map, so lifecycle callbacks can iterate its values without a
     * ConcurrentModificationException if entries change meanwhile.
     */
    private final Map<String, PeerWrapper> skyWayCache = new ConcurrentHashMap<>();

    @Override
    public Map<String, PeerWrapper> getSkyWayCache() {
        return skyWayCache;
    }
}
