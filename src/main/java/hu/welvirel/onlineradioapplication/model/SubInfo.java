/*
 * Lombok generates the accessors, equals, hashCode and toString; status is a boxed Boolean that
 * starts false.
 */
package hu.welvirel.onlineradioapplication.model;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * The cached subscription status, with the time it was last checked.
 */
@NoArgsConstructor
@ToString
@Data
public class SubInfo {
    private long lastRefresh;

    private Boolean status = false;
}
