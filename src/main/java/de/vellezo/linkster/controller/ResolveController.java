/*
 * Serves GET /resolve by passing the url query parameter unchanged to the injected PlaylistService
 * and returning its ResolveResponse as the JSON body, so all matching logic lives in the service.
 */
package de.vellezo.linkster.controller;

import de.vellezo.linkster.model.ResolveResponse;
import de.vellezo.linkster.service.PlaylistService;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ResolveController {

    /**
     * Set once by Spring through the constructor; the controller holds no other state.
     */
    private final PlaylistService playlistService;

    public ResolveController(PlaylistService playlistService) {
        this.playlistService = playlistService;
    }

    /** Liefert auch für unbekannte Links 200, mit found=false. */
    @GetMapping("/resolve")
    public ResolveResponse resolve(@RequestParam String url) {
        return playlistService.resolve(url);
    }
}
