/*
 * Gson model for name, url and IsPlay read from JSON by their serialized keys; isPlay is kept as
 * text rather than a boolean, and toString prints all three.
 */
package app.models;

import com.google.gson.annotations.SerializedName;

public class YouTubeData {
    @SerializedName("name")
    public String name;

    @SerializedName("url")
    public String url;
    @SerializedName("IsPlay")
    public String isPlay;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("YouTubedata{");
        sb.append("name='").append(name).append('\'');
        sb.append(", url='").append(url).append('\'');
        sb.append(", IsPlay='").append(isPlay).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
