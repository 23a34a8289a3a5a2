/*
 * Describes one download as an immutable value and converts it to and from two encodings: an
 * Android Parcel for passing in intents, and a JSON string for storage. Both decoders rebuild the
 * request through the nested Builder. The Builder takes the three URIs up front, then the optional
 * MIME type, title, tag, notification flag and headers, and build() produces the request.
 * writeToParcel and CREATOR must agree on field order, and toJson and fromJson must agree on key
 * names.
 */
package com.fenvoro.lemonade.puffindownloadmanager;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class PuffinDownloadRequest implements Parcelable {
    private static final String LOGTAG = PuffinDownloadRequest.class.getCanonicalName();

    public final Uri uri;
    public final Uri destinationUri;
    public final Uri webpageDownloadUri;
    public final String mimeType;
    public final String title;
    public final boolean showNotification;
    public final Map<String, String> headers;
    public final String tag;

    /**
     * Reads fields in the order writeToParcel writes them: three URIs, MIME type, title, flag, a
     * header count, that many name/value pairs, and finally the tag.
     */
    public static final Parcelable.Creator<PuffinDownloadRequest> CREATOR = new Parcelable.Creator() {

        @Override
        public final Object[] newArray(int size) {
            return new PuffinDownloadRequest[size];
        }

        @Override
        public final Object createFromParcel(Parcel parcel) {
            Uri uri = Uri.CREATOR.createFromParcel(parcel);
            Uri destinationUri = Uri.CREATOR.createFromParcel(parcel);
            Uri webpageDownloadUri = Uri.CREATOR.createFromParcel(parcel);
            String mimeType = parcel.readString();
            String title = parcel.readString();
            boolean showNotification = parcel.readByte() > 0;
            int headerCount = parcel.readInt();

            Builder builder = new Builder(uri, destinationUri, webpageDownloadUri);
            builder.mMimeType = mimeType;
            builder.title = title;
            builder.showNotification = showNotification;

            for (int i = 0; i < headerCount; ++i) {
                // Java evaluates arguments left to right, so the name is read before the value; a
                // repeated name keeps the last value.
                builder.addHeader(parcel.readString(), parcel.readString());
            }

            builder.tag = parcel.readString();
            return builder.build();
        }
    };

    private PuffinDownloadRequest(Uri uri, Uri destinationUri, Uri webpageDownloadUri, String mimeType, String title,
                                  boolean showNotification, Map<String, String> headers, String tag) {
        this.uri = uri;
        this.destinationUri = destinationUri;
        this.webpageDownloadUri = webpageDownloadUri;
        this.mimeType = mimeType;
        this.title = title;
        this.showNotification = showNotification;
        this.headers = headers;
        this.tag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        uri.writeToParcel(parcel, flags);
        destinationUri.writeToParcel(parcel, flags);
        webpageDownloadUri.writeToParcel(parcel, flags);
        parcel.writeString(mimeType);
        parcel.writeString(title);
        parcel.writeInt(showNotification ? (byte) 1 : 0);
        // The count precedes the pairs so the reader knows how many strings to consume; pair order
        // follows HashMap iteration and does not matter, because the reader rebuilds a map.
        parcel.writeInt(headers.size());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }

        parcel.writeString(tag);
    }

    /**
     * Writes JSONObject.NULL instead of skipping the key, because fromJson calls get() on
     * mimeType, title and tag, and get() throws on a missing key, which would turn the whole parse
     * into null.
     */
    private static void putJsonValue(JSONObject object, String name, Object value) throws JSONException {
        if (value == null) {
            object.put(name, JSONObject.NULL);
        } else {
            object.put(name, value);
        }
    }

    public final String toJson() {
        try {
            JSONObject json = new JSONObject();
            putJsonValue(json, "uri", uri.toString());
            putJsonValue(json, "destinationUri", destinationUri.toString());
            putJsonValue(json, "webpageDownloadUri", webpageDownloadUri.toString());
            putJsonValue(json, "mimeType", mimeType);
            putJsonValue(json, "title", title);
            putJsonValue(json, "showNotification", showNotification);
            JSONObject headersJson = new JSONObject();

            String key;
            String value;
            // The put sits in the loop's update clause, so it runs after the body has read each
            // entry; an empty map still yields an empty headers object.
            for (Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator(); iterator.hasNext(); putJsonValue(headersJson, key, value)) {
                Map.Entry<String, String> entry = iterator.next();
                key = entry.getKey();
                value = entry.getValue();
            }

            putJsonValue(json, "headers", headersJson);
            putJsonValue(json, "tag", tag);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Any malformed text or missing key yields null rather than a partial request. For example,
     * {"uri":"a","destinationUri":"b","webpageDownloadUri":"c","mimeType":null,"title":null,"showNotification":false,"headers":{},"tag":null}
     * builds a request with no headers and null text fields.
     */
    public static PuffinDownloadRequest fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject headersJson = object.getJSONObject("headers");
            Builder builder = new Builder(Uri.parse(object.getString("uri")),
                    Uri.parse(object.getString("destinationUri")), Uri.parse(object.getString("webpageDownloadUri")));
            // Maps the JSONObject.NULL written by putJsonValue back to a Java null.
            builder.mMimeType = object.get("mimeType") == JSONObject.NULL ? null : object.getString("mimeType");
            builder.title = object.get("title") == JSONObject.NULL ? null : object.getString("title");
            builder.showNotification = object.getBoolean("showNotification");
            builder.tag = object.get("tag") == JSONObject.NULL ? null : object.getString("tag");

            String key;
            // addHeader runs in the update clause, after the body has fetched the next key.
            for (Iterator<String> iterator = headersJson.keys(); iterator.hasNext(); builder.addHeader(key, headersJson.getString(key))) {
                key = iterator.next();
            }

            return builder.build();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Mutable staging object: the URIs are fixed at construction, the public fields are assigned
     * directly by callers, and headers accumulate through addHeader.
     */
    public static final class Builder {
        private Uri uri;
        private Uri destinationUri;
        private Uri webpageDownloadUri;

        public String mMimeType = null;
        public String title = null;
        public boolean showNotification = false;
        public String tag = null;

        private Map<String, String> headers = new HashMap<>();

        public Builder(Uri uri, Uri destinationUri, Uri webpageDownloadUri) {
            this.uri = uri;
            this.destinationUri = destinationUri;
            this.webpageDownloadUri = webpageDownloadUri;
        }

        public final Builder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * Hands over the builder's own header map rather than a copy, so requests built from the
         * same builder share one map.
         */
        public final PuffinDownloadRequest build() {
            return new PuffinDownloadRequest(uri, destinationUri, webpageDownloadUri, mMimeType, title, showNotification, headers, tag);
        }
    }
}
