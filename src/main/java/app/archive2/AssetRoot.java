/*
 * Holds one asset root: a fixed host, a path that must both start and end with '/', and its
 * handler; "/assets" is rejected, "/assets/" accepted.
 */
package app.archive2;

import app.checks.IllegalStateHandler;
import app.gamepad.GamePathHandler;

// Jeden registrovaný kořen (host/cesta -> handler).
public final class AssetRoot {
	public final String host;
	public final String path;
	public final GamePathHandler handler;

	public AssetRoot(String path, GamePathHandler handler) {
		if (path.isEmpty() || path.charAt(0) != '/') {
			IllegalStateHandler.fail("Path should start with a slash '/'.");
			// throw null keeps construction from finishing even if fail returns.
			throw null;
		} else if (!path.endsWith("/")) {
			IllegalStateHandler.fail("Path should end with a slash '/'");
			throw null;
		} else {
			host = "appassets.androidplatform.net";
			this.path = path;
			this.handler = handler;
		}
	}
}
