/*
 * Gives code access to the shared PeerWrapper map through the application context.
 */
package jp.co.dorsaria.ngfclient.skyway;

import java.util.Map;

public interface HasSkyWayCache {
    Map<String, PeerWrapper> getSkyWayCache();
}
