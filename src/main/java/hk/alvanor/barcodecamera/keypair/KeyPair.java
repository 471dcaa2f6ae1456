/*
 * Holds one key code and its delay in milliseconds, built directly or parsed from a
 * "keyCode,delay" string.
 */
package hk.alvanor.barcodecamera.keypair;

public class KeyPair {
    public int keyCode;
    public long delay;

    /**
     * Expects a string like "66,1000". Without a comma, parts[1] throws
     * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
     */
    public KeyPair(String serialized) {
        String[] parts = serialized.split(",");
        this.keyCode = Integer.parseInt(parts[0]);
        this.delay = Long.parseLong(parts[1]);
    }

    public KeyPair(int keyCode, long delay) {
        this.keyCode = keyCode;
        this.delay = delay;
    }
}
