/*
 * Jackson reads of two models. SongDetails builds its large and small cover URLs from whichever
 * picture source the JSON gives. AppConfig reads hyphenated keys into fields that keep their
 * defaults when a key is absent. Unknown keys such as "unknown" and "other" must be skipped, not
 * fail the read.
 */
package hu.welvirel.onlineradioapplication;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;

import hu.welvirel.onlineradioapplication.model.AppConfig;
import hu.welvirel.onlineradioapplication.model.SongDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Single quotes are turned into double quotes first, so the JSON stays readable inside Java
     * strings; the parsed song is returned for further checks.
     */
    private SongDetails assertUrls(String json, String image, String smallImage) throws Exception {
        SongDetails song = mapper.readValue(json.replace('\'', '"'), SongDetails.class);
        assertEquals(image, song.getImageUrl());
        assertEquals(smallImage, song.getSmallImageUrl());
        return song;
    }

    @Test
    public void songCoverUrlsFollowTheirSource() throws Exception {
        String own = "https://stream-portal.example/cover.jpg";
        // A full URL in itunes_pic is used as is for both sizes.
        assertUrls("{'itunes_pic':'" + own + "','unknown':1}", own, own);
        String thumb = "https://is1-ssl.mzstatic.com/image/thumb/";
        // A relative Music path goes under the thumbnail host with a 300x300bb or 50x50bb suffix;
        // the picture wins even though a YouTube id is present.
        assertUrls("{'itunes_pic':'Music/a/b.jpg','rs_youtube_id':'yt1'}",
                thumb + "Music/a/b.jpg/300x300bb.jpg", thumb + "Music/a/b.jpg/50x50bb.jpg");
        // A Video path gets an extra "source" segment before the size suffix.
        assertUrls("{'itunes_pic':'Video/a/b'}",
                thumb + "Video/a/b/source/300x300bb.jpg", thumb + "Video/a/b/source/50x50bb.jpg");
        // The text "false" in itunes_pic counts as no picture, so the YouTube id gives the ytimg
        // mqdefault and default images.
        assertUrls("{'itunes_pic':'false','rs_youtube_id':'yt1'}",
                "https://i1.ytimg.com/vi/yt1/mqdefault.jpg", "https://i1.ytimg.com/vi/yt1/default.jpg");

        // With neither source both URLs are empty, and a URL that is set afterwards replaces the
        // computed one.
        SongDetails none = assertUrls("{'artist':'A'}", "", "");
        none.setImageUrl("https://radio.example/logo.png");
        assertEquals("https://radio.example/logo.png", none.getImageUrl());
    }

    @Test
    public void appConfigKeepsDefaultsForMissingKeys() throws Exception {
        // socket-port is read into socketPort, while the missing socket-ver and game-layer keep
        // their defaults, "2" and 0.
        AppConfig config = mapper.readValue("{\"socket-port\":9000,\"other\":true}", AppConfig.class);
        assertEquals(9000, config.getSocketPort());
        assertEquals("2", config.getSocketVer());
        assertEquals(0, config.getGameLayer());

        // The other way round: with socket-port absent, its default 8000 stays.
        config = mapper.readValue("{\"socket-ver\":\"3\",\"game-layer\":1}", AppConfig.class);
        assertEquals("3", config.getSocketVer());
        assertEquals(8000, config.getSocketPort());
        assertEquals(1, config.getGameLayer());
    }
}
