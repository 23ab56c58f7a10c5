/*
 * Settings read from JSON by Jackson; unknown keys are ignored and absent keys keep the field
 * defaults below.
 */
package hu.welvirel.onlineradioapplication.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@ToString
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppConfig {
    /**
     * JSON keys are hyphenated, unlike the field names.
     */
    @JsonProperty("socket-ver")
    String socketVer = "2";

    @JsonProperty("socket-port")
    int socketPort = 8000;

    @JsonProperty("game-layer")
    int gameLayer = 0;
}
