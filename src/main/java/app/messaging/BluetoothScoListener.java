package app.messaging;

/**
 * Marks a service that follows a {@link BluetoothScoController}: the controller starts and stops
 * SCO on each one it holds.
 */
public interface BluetoothScoListener {
}
