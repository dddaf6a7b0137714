package app.stp.pdu;

/**
 * Class That encapsulates an Exception that occurs on decoding.
 */
public class IeException extends Exception {
    public IeException(int tc, String msg) {
        super(msg);
    }
}
