package dk.galbemex.events;

import dk.galbemex.TTMessage;

/**
 * Stand-in for the client SDK's per-event callback: the event handler keeps one of these for each
 * registered listener and event code (the app's extended event handler calls processTTMessage).
 */
public interface ProcessTTMessage {
    void processTTMessage(TTMessage msg);
}
