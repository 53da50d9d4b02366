package network;

import java.io.IOException;

/** The service answered 503. */
public class ServiceUnavailableException extends IOException {

    public ServiceUnavailableException(String message) {
        super(message);
    }
}
