/*
 * Carries the outcome of resolving a link: either a bare not-found result, or a found result with
 * song title, artist, playlist name and a provider-to-URL map. Instances come only from the two
 * factory methods, and only the found flag is final.
 */
package de.vellezo.linkster.model;

import java.util.Map;

public class ResolveResponse {

    private final boolean              found;
    private       String               title;
    private       String               artist;
    private       String               playlist;
    private       Map<String, String>  providers;

    private ResolveResponse(boolean found) {
        this.found = found;
    }

    /**
     * Leaves title, artist, playlist and providers null, so callers must check isFound before
     * reading them.
     */
    public static ResolveResponse notFound() {
        return new ResolveResponse(false);
    }

    public static ResolveResponse of(String title, String artist, String playlist,
                                     Map<String, String> providers) {
        ResolveResponse r = new ResolveResponse(true);
        r.title     = title;
        r.artist    = artist;
        r.playlist  = playlist;
        r.providers = providers;
        return r;
    }

    public boolean              isFound()    { return found; }
    public String               getTitle()   { return title; }
    public String               getArtist()  { return artist; }
    public String               getPlaylist(){ return playlist; }
    public Map<String, String>  getProviders(){ return providers; }
}
