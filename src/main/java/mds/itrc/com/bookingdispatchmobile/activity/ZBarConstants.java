/*
 * Declares four string constants, each equal to its own name, used as shared keys in this package.
 */
package mds.itrc.com.bookingdispatchmobile.activity;

public interface ZBarConstants {
	public final static String SCAN_MODES = "SCAN_MODES";
	public final static String SCAN_RESULT = "SCAN_RESULT";
	public final static String SCAN_RESULT_TYPE = "SCAN_RESULT_TYPE";
	public final static String ERROR_INFO = "ERROR_INFO";
}
