/*
 * Whatever a caller hands in, null included, comes straight back.
 */
package instagram;

/**
 * Its calls name the app's store and key. It decodes nothing and returns its argument as it is.
 */
public class Base64Decoder {
    public static String decode(String value) {
        return value;
    }
}
