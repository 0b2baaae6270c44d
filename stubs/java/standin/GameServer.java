/*
 * Part of the stand-in server (see StandInServer): to be written.
 */
package standin;

final class GameServer {
	static void install() {
	}

	static void reset() {
	}
}
