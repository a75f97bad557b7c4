package artemis;

/** The companion object of ArtemisGameActivity; it has no members. */
public final class ArtemisCompanion {
}
