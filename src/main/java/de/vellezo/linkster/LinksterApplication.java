/*
 * Boots the Spring application context from this package, so beans under it, such as the playlist
 * service, get created.
 */
package de.vellezo.linkster;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class LinksterApplication {
    public static void main(String[] args) {
        SpringApplication.run(LinksterApplication.class, args);
    }
}
