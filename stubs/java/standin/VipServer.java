/*
 * Part of the stand-in server (see StandInServer): to be written.
 */
package standin;

final class VipServer {
	static void install() {
	}

	static void reset() {
	}
}
