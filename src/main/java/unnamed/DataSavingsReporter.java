package unnamed;

import com.fenvoro.lemon_java.BrowserClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Answers a page's data-savings queries with the native engine's usage counters, as JSON.
 */
public class DataSavingsReporter {
    private static DataSavingsReporter instance;

    public static synchronized DataSavingsReporter getInstance() {
        if (instance == null) {
            instance = new DataSavingsReporter();
        }
        return instance;
    }

    /** The period and the bytes fetched through the cache and the session. */
    public String getSummary(Date startDate, Date endDate) {
        return report(startDate, endDate, false);
    }

    /** The same counters, reported as the one period that the engine keeps. */
    public String getDetails(Date startDate, Date endDate) {
        return report(startDate, endDate, true);
    }

    private String report(Date startDate, Date endDate, boolean details) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        BrowserClient client = BrowserClient.getInstance();
        long cacheUsage = client.getCacheDownloadUsage();
        long sessionUsage = client.getSessionDownloadUsage();
        JSONObject report = new JSONObject();
        try {
            report.put("start_date", startDate == null ? JSONObject.NULL : format.format(startDate));
            report.put("end_date", endDate == null ? JSONObject.NULL : format.format(endDate));
            report.put("cache_download_usage", cacheUsage);
            report.put("session_download_usage", sessionUsage);
            report.put("type", details ? "details" : "summary");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return report.toString();
    }
}
