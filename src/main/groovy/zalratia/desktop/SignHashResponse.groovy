/*
 * Plain data holder pairing an integer code with a text message.
 */
package zalratia.desktop

class SignHashResponse {

	int code
	String message
}
