/*
 * Jackson-bound track metadata that turns raw picture fields into full cover image URLs. Both URL
 * getters first call generateUrls, which rebuilds the iTunes and YouTube base URLs from the
 * current raw fields. They then pick the iTunes picture when present, otherwise the YouTube one,
 * otherwise imageUrl. Size suffixes come from the quality fields, so changing those fields changes
 * every returned URL.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import hu.welvirel.onlineradioapplication.service.MyLog;
import hu.welvirel.onlineradioapplication.util.Util;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@ToString
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SongDetails {
    private String itunes_pic;
    private String artist;
    private String track;
    private String rs_artist;
    private String rs_track;
    private String rs_youtube_id;
    private String time;
    private String rs_id;
    private String f_time;
    private String live;
    private String type;

    private String imageUrl = "";

    private String iTunesImageUrl = "";

    private String YTImageUrl = "";

    private String YTDefaultQuality = "/mqdefault.jpg";

    private String itunesDefaultQuality = "/source/300x300bb.jpg";

    private String YTSDQuality = "/default.jpg";

    private String itunesSDQuality = "/source/50x50bb.jpg";

    /**
     * Rebuilds the base URLs on every call; a YTImageUrl that already carries the ytimg prefix is
     * left unchanged, so repeated getter calls do not prefix it twice.
     */
    private void generateUrls() {
        if (Util.NotNullOrEmpty(rs_youtube_id)) {
            this.YTImageUrl = "https://i1.ytimg.com/vi/" + rs_youtube_id;
        } else if (Util.NotNullOrEmpty(YTImageUrl) && !YTImageUrl.startsWith("https://i1.ytimg.com/vi/")) {
            this.YTImageUrl = "https://i1.ytimg.com/vi/" + YTImageUrl;
        }

        // Pictures hosted on the own site are used as they are
        if (Util.NotNullOrEmpty(itunes_pic) && !itunes_pic.equals("false")) {
            if (itunes_pic.contains("https://stream-portal.example".replace("https://", ""))) {
                this.iTunesImageUrl = itunes_pic;
            } else {
                this.iTunesImageUrl = "https://is1-ssl.mzstatic.com/image/thumb/" + itunes_pic;
            }
        } else {
            this.iTunesImageUrl = "";
        }
    }

    /**
     * Declared explicitly, so Lombok does not generate this getter; imageUrl is only the last
     * fallback.
     */
    public String getImageUrl() {
        generateUrls();
        if (Util.NotNullOrEmpty(iTunesImageUrl)) {
            if (iTunesImageUrl.contains("https://stream-portal.example".replace("https://", ""))) {
                return iTunesImageUrl;
            }
            // Example: itunes_pic "Music1/a/b.jpg" yields the thumb base plus "/300x300bb.jpg";
            // without "Music" and an image extension, "/source/300x300bb.jpg" is appended.
            if (itunes_pic.contains("Music") && (itunes_pic.contains(".jpg") || (itunes_pic.contains(".png")))) {
                return iTunesImageUrl + itunesDefaultQuality.replace("/source", "");
            }

            return iTunesImageUrl + itunesDefaultQuality;
        } else if (Util.NotNullOrEmpty(YTImageUrl)) {
            // Used only when no iTunes picture exists; for example, id abc gives
            // .../vi/abc/mqdefault.jpg.
            return YTImageUrl + YTDefaultQuality;
        }
        return imageUrl;
    }

    /**
     * Same selection as getImageUrl, but with the small quality suffixes.
     */
    public String getSmallImageUrl() {
        generateUrls();
        MyLog.addMessage(iTunesImageUrl);
        if (Util.NotNullOrEmpty(iTunesImageUrl)) {
            if (iTunesImageUrl.contains("https://stream-portal.example".replace("https://", ""))) {
                return iTunesImageUrl;
            }
            if (itunes_pic.contains("Music") && (itunes_pic.contains(".jpg") || (itunes_pic.contains(".png")))) {
                return iTunesImageUrl + itunesSDQuality.replace("/source", "");
            }
            return iTunesImageUrl + itunesSDQuality;
        } else if (Util.NotNullOrEmpty(YTImageUrl)) {
            return YTImageUrl + YTSDQuality;
        }
        return imageUrl;
    }
}
