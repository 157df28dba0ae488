// Stand-in for the PDA scanner firmware's android.os.IScanListener (part of the scanner vendor's
// system image, not of Android or any registry): receives one decoded barcode.
package android.os;

public interface IScanListener {
    void onScanResults(String barcode, int length, long scantime, long decodetime, String rawtext);
}
