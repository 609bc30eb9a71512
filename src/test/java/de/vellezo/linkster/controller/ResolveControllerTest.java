/*
 * Starts the full Spring context with MockMvc and sends real /resolve requests against the shipped
 * playlist catalog. Each request goes through one helper that first asserts HTTP 200, so not-found
 * cases are checked through the found field, never through the status. The tests cover a full
 * match with provider links, number normalisation with fallthrough to a later playlist, a
 * case-insensitive host, and three not-found cases.
 */
package de.vellezo.linkster.controller;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/** Gegen den ausgelieferten Katalog unter src/main/resources/playlists. */
@SpringBootTest
@AutoConfigureMockMvc
class ResolveControllerTest {

    /**
     * Base link; each test appends only the track number.
     */
    private static final String TRACK = "https://songs.example.com/track/";

    @Autowired
    private MockMvc mvc;

    /**
     * Asserts status 200 for every call, including not-found links, then returns the result so
     * callers can chain JSON field checks.
     */
    private ResultActions resolve(String url) throws Exception {
        return mvc.perform(get("/resolve").param("url", url)).andExpect(status().isOk());
    }

    @Test
    void resolvesSongWithFirstNonEmptyRegionPerProvider() throws Exception {
        // Expects streamly's link from the us region and tonbox's from the de region, which the
        // test name ties to the first non-empty region per provider.
        resolve(TRACK + "7")
                .andExpect(jsonPath("$.found").value(true))
                .andExpect(jsonPath("$.title").value("Steinweg"))
                .andExpect(jsonPath("$.artist").value("Die Kiesel"))
                .andExpect(jsonPath("$.playlist").value("Rock Klassiker"))
                .andExpect(jsonPath("$.providers.streamly").value("https://streamly.example.com/us/7"))
                .andExpect(jsonPath("$.providers.tonbox").value("https://tonbox.example.com/de/7"));
    }

    @Test
    void normalisesLeadingZerosAndFallsThroughToNextPlaylist() throws Exception {
        // "007" must give the same song as "7", so leading zeros are stripped before matching.
        resolve(TRACK + "007").andExpect(jsonPath("$.title").value("Steinweg"));
        resolve(TRACK + "21")
                .andExpect(jsonPath("$.title").value("Blaue Stunde"))
                .andExpect(jsonPath("$.playlist").value("Jazz am Abend"));
        // Nur Jazz trägt das Flag i.
        resolve("https://SONGS.example.com/track/21").andExpect(jsonPath("$.playlist").value("Jazz am Abend"));
    }

    @Test
    void unmatchedLinkAndUnavailablePlaylistGiveNotFound() throws Exception {
        resolve("https://other.example.org/track/7").andExpect(jsonPath("$.found").value(false));
        // Per the test name, track 9 belongs to an unavailable playlist, which must also give
        // found=false.
        resolve(TRACK + "9").andExpect(jsonPath("$.found").value(false));
        // 99999999999 is beyond the int range, yet the answer must still be 200 with found=false.
        resolve(TRACK + "99999999999").andExpect(jsonPath("$.found").value(false));
    }
}
