package billing;

/**
 * Stand-in for the Play billing client's error (not served), with the client's code.
 */
public class BillingException extends Exception {

    private final int code;

    public BillingException(String message) {
        this(message, 0);
    }

    public BillingException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
