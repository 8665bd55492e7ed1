/*
 * Enumerates the five encryption states a value of this type can hold.
 */
package app.messaging;

public enum EncryptionState {
    UNSUPPORTED,

    CONNECTING,

    SECURE,

    FAILED,

    PLAINTEXT
}
