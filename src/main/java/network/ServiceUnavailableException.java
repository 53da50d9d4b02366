/*
 * The IOException thrown for an HTTP 503 from the flag service.
 */
package network;

import java.io.IOException;

public class ServiceUnavailableException extends IOException {

    public ServiceUnavailableException(String message) {
        super(message);
    }
}
