package SelviLia;

/**
 * A cipher failure: a refused key or IV, or data that does not decrypt.
 */
public class CryptoException extends ServiceException {

    /**
     * Codes 203 to 205 come from the cipher classes: size, mode and data.
     */
    public CryptoException(int code, String message) {
        super(code, message);
    }
}
