/*
 * Five constants naming command completion states, starting with CMD_COMPLETE_NONE.
 */
package app.listeners;

public enum CommandCompletion {
    CMD_COMPLETE_NONE, CMD_COMPLETE_LOGIN, CMD_COMPLETE_JOIN, CMD_COMPLETE_TEXTMSG, CMD_COMPLETE_UNSUBSCRIBE;
}
