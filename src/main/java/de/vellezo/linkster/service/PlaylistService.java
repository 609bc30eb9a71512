/*
 * Loads song playlists from JSON files on the classpath at startup and maps incoming link URLs to
 * song metadata. init reads playlists/all.json, compiles each usable entry's matcher into the
 * ordered index, and loads that playlist's songs into db, keyed by playlist id and then by song
 * id. resolve tries the index patterns in order, extracts a numeric song id, looks it up in db and
 * returns the first hit with its provider URLs. Both collections are filled only in init, so init
 * must finish before resolve is called.
 */
package de.vellezo.linkster.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.vellezo.linkster.model.ResolveResponse;

import jakarta.annotation.PostConstruct;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

@Service
public class PlaylistService {

    private static final Logger log = LoggerFactory.getLogger(PlaylistService.class);

    /**
     * pattern is compiled from the matcher entry; its group 1 must capture the numeric song ID.
     */
    private record PlaylistEntry(String id, String name, Pattern pattern) {}

    /** Alle Playlists beim Start komplett in den Speicher laden. */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, JsonObject>> db;
    /**
     * Kept in all.json order, which decides which playlist wins when several patterns match one
     * URL.
     */
    private final List<PlaylistEntry> index;

    public PlaylistService() {
        this.db    = new ConcurrentHashMap<>();
        this.index = new ArrayList<>();
    }

    @PostConstruct
    public void init() {
        try {
            // Any failure reading or parsing all.json is wrapped below and aborts bean creation,
            // unlike per-playlist failures, which are only logged.
            JsonArray all = readJson("playlists/all.json").getAsJsonArray();

            for (JsonElement elem : all) {
                JsonObject obj      = elem.getAsJsonObject();
                // Skips entries that have no matcher or have available set to false; an entry with
                // no available field counts as available.
                if (!obj.has("matcher") || obj.has("available") && !obj.get("available").getAsBoolean()) continue;

                String id   = obj.get("id").getAsString();
                String name = obj.get("name").getAsString();
                String raw  = obj.get("matcher").getAsString();

                // Strips the slash delimiters and trailing flag letters, e.g. "/x(\d+)/i" becomes
                // "x(\d+)"; the i flag is kept as CASE_INSENSITIVE, other flags are dropped.
                String pattern = raw.replaceAll("^/|/[a-z]*$", "");
                int    flags   = raw.matches("(?s).*/[a-z]*i[a-z]*") ? Pattern.CASE_INSENSITIVE : 0;
                try {
                    // The entry is indexed before its songs load, so if loadPlaylist throws, the
                    // entry stays in index with no db entry; the null check on db in resolve
                    // covers that case.
                    index.add(new PlaylistEntry(id, name, Pattern.compile(pattern, flags)));
                    loadPlaylist(id);
                } catch (Exception e) {
                    log.warn("Überspringe Playlist {}: {}", id, e.getMessage());
                }
            }
            // db.size() counts only playlists whose song file loaded, which can be fewer than the
            // indexed patterns.
            log.info("Linkster-DB bereit: {} Playlists geladen", db.size());
        } catch (Exception e) {
            throw new RuntimeException("Fehler beim Laden der Playlists", e);
        }
    }

    private void loadPlaylist(String id) throws Exception {
        // Expects playlists/<id>.json to hold a songs object keyed by song id string.
        JsonObject playlist = readJson("playlists/" + id + ".json").getAsJsonObject();
        JsonObject songs    = playlist.getAsJsonObject("songs");

        ConcurrentHashMap<String, JsonObject> songMap = new ConcurrentHashMap<>();
        for (Map.Entry<String, JsonElement> entry : songs.entrySet()) {
            songMap.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }
        db.put(id, songMap);
        log.debug("  {} → {} Songs", id, songMap.size());
    }

    public ResolveResponse resolve(String url) {
        for (PlaylistEntry entry : index) {
            Matcher m = entry.pattern().matcher(url);
            // find matches anywhere in the URL, not only the whole string.
            if (!m.find()) continue;

            // Parsing normalizes the key, e.g. "007" looks up "7"; non-digit or out-of-int-range
            // captures fall through to the next playlist.
            int songId;
            try {
                // If group 1 did not take part in the match, group returns null and parseInt
                // throws NumberFormatException, so that playlist is skipped as well.
                songId = Integer.parseInt(m.group(1));
            } catch (NumberFormatException e) {
                continue;
            }

            ConcurrentHashMap<String, JsonObject> songs = db.get(entry.id());
            if (songs == null) continue;

            JsonObject song = songs.get(String.valueOf(songId));
            if (song == null) continue;

            String title  = song.get("title").getAsString();
            String artist = song.get("artistName").getAsString();
            Map<String, String> providers = extractProviders(song);

            return ResolveResponse.of(title, artist, entry.name(), providers);
        }
        return ResolveResponse.notFound();
    }

    private Map<String, String> extractProviders(JsonObject song) {
        Map<String, String> result    = new LinkedHashMap<>();
        JsonObject          providers = song.getAsJsonObject("providers");
        if (providers == null) return result;

        // Keeps the first non-empty region URL for each provider in JSON order, e.g.
        // {"p1":{"de":"","us":"u"}} yields p1→u; providers with no non-empty URL are left out.
        for (Map.Entry<String, JsonElement> p : providers.entrySet()) {
            JsonObject regions = p.getValue().getAsJsonObject();
            for (Map.Entry<String, JsonElement> r : regions.entrySet()) {
                String url = r.getValue().getAsString();
                if (url != null && !url.isEmpty()) {
                    result.put(p.getKey(), url);
                    break; // erste Region reicht
                }
            }
        }
        return result;
    }

    private JsonElement readJson(String path) throws Exception {
        // Reads the resource from the classpath as UTF-8 and closes both streams after parsing; a
        // missing file throws, and the callers' catch blocks handle it.
        try (InputStream is = new ClassPathResource(path).getInputStream();
             InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }
}
