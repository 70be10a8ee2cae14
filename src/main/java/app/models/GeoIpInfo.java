/*
 * Gson model for a geo-IP lookup response: each field is filled from the JSON key named in its
 * @SerializedName, and toString prints every field for logging.
 */
package app.models;

import com.google.gson.annotations.SerializedName;

public class GeoIpInfo {
    @SerializedName("ip")
    public String ip;

    @SerializedName("continent_code")
    public String continentCode;

    @SerializedName("country")
    public String country;

    @SerializedName("country_code")
    public String countryCode;

    @SerializedName("country_code3")
    public String countryCode3;

    @SerializedName("region")
    public String region;

    @SerializedName("region_code")
    public String regionCode;

    @SerializedName("city")
    public String city;

    /**
     * Gson leaves numeric fields at 0 when their key is missing, so a 0 here cannot be told apart
     * from an absent value.
     */
    @SerializedName("latitude")
    public double latitude;

    @SerializedName("longitude")
    public double longitude;

    @SerializedName("timezone")
    public String timezone;

    @SerializedName("offset")
    public int offset;

    @SerializedName("asn")
    public int asn;

    @SerializedName("organization")
    public String organization;

    /**
     * Labels use the JSON key names rather than the field names, so countryCode prints as
     * country_code='...'; a null string prints as the text null inside the quotes, as in
     * city='null'.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GeoIp{");
        sb.append("ip='").append(ip).append('\'');
        sb.append(", continent_code='").append(continentCode).append('\'');
        sb.append(", country='").append(country).append('\'');
        sb.append(", country_code='").append(countryCode).append('\'');
        sb.append(", country_code3='").append(countryCode3).append('\'');
        sb.append(", region='").append(region).append('\'');
        sb.append(", region_code='").append(regionCode).append('\'');
        sb.append(", city='").append(city).append('\'');
        sb.append(", latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", timezone='").append(timezone).append('\'');
        sb.append(", offset=").append(offset);
        sb.append(", asn=").append(asn);
        sb.append(", organization='").append(organization).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
