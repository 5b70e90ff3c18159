package unnamed;

/**
 * Type of GameScreen.hudScreen, which is only ever cleared (MessageDispatcher on revive); no code
 * in the tree builds or shows one, so it has no members.
 */
public final class Popup {
}
