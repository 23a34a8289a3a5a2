/*
 * A plain record of public, mutable fields with no checks of its own, so the engine sees exactly
 * what BrowserClient.loadSettings stored. Until that runs, strings stay null, ints 0 and flags
 * false.
 */
package unnamed;

import com.fenvoro.lemon_java.BrowserClient;

/**
 * The settings BrowserClient serves to the native engine. BrowserClient.loadSettings fills them
 * from the default SharedPreferences.
 */
public class BrowserSettings {
    public String homePage;
    public String defaultSearchEngineUrl;
    public int flashMode;
    public int flashQuality;
    public boolean mobileMode;
    public boolean blockPopups;
    public boolean textReflow;
    public boolean savePassword;
    public boolean doNotTrack;
    public boolean overflowScroll;
    public boolean httpTunnel;
    public boolean httpTunnelFallback;
    public boolean proxyErrorFallback;
    public boolean imageCompression;
    public int imageCompressionOccasion;
    public int imageCompressionLevel;
    public boolean fixedPosition;

    public BrowserSettings(BrowserClient client) {
    }
}
