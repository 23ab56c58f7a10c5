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

    private SongDetails song(String json) throws Exception {
        return mapper.readValue(json.replace('\'', '"'), SongDetails.class);
    }

    @Test
    public void songCoverUrlsFollowTheirSource() throws Exception {
        SongDetails own = song("{'itunes_pic':'https://stream-portal.example/cover.jpg','unknown':1}");
        assertEquals("https://stream-portal.example/cover.jpg", own.getImageUrl());
        assertEquals("https://stream-portal.example/cover.jpg", own.getSmallImageUrl());

        SongDetails music = song("{'itunes_pic':'Music/a/b.jpg','rs_youtube_id':'yt1'}");
        assertEquals("https://is1-ssl.mzstatic.com/image/thumb/Music/a/b.jpg/300x300bb.jpg", music.getImageUrl());
        assertEquals("https://is1-ssl.mzstatic.com/image/thumb/Music/a/b.jpg/50x50bb.jpg", music.getSmallImageUrl());

        SongDetails other = song("{'itunes_pic':'Video/a/b'}");
        assertEquals("https://is1-ssl.mzstatic.com/image/thumb/Video/a/b/source/300x300bb.jpg", other.getImageUrl());
        assertEquals("https://is1-ssl.mzstatic.com/image/thumb/Video/a/b/source/50x50bb.jpg", other.getSmallImageUrl());

        SongDetails youtube = song("{'itunes_pic':'false','rs_youtube_id':'yt1'}");
        assertEquals("https://i1.ytimg.com/vi/yt1/mqdefault.jpg", youtube.getImageUrl());
        assertEquals("https://i1.ytimg.com/vi/yt1/default.jpg", youtube.getSmallImageUrl());

        SongDetails none = song("{'artist':'A'}");
        assertEquals("", none.getImageUrl());
        none.setImageUrl("https://radio.example/logo.png");
        assertEquals("https://radio.example/logo.png", none.getSmallImageUrl());
    }

    @Test
    public void appConfigKeepsDefaultsForMissingKeys() throws Exception {
        AppConfig config = mapper.readValue("{\"socket-port\":9000,\"other\":true}", AppConfig.class);
        assertEquals(9000, config.getSocketPort());
        assertEquals("2", config.getSocketVer());
        assertEquals(0, config.getGameLayer());

        config = mapper.readValue("{\"socket-ver\":\"3\",\"game-layer\":1}", AppConfig.class);
        assertEquals("3", config.getSocketVer());
        assertEquals(8000, config.getSocketPort());
        assertEquals(1, config.getGameLayer());
    }
}
