package app.messaging;

import com.google.gson.JsonObject;

import java.util.Base64;

import app.transport.store.FrameCodec;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Listens to one relay socket (of `generation`): when it opens this client registers, every frame
 * goes to the relay message handler, and a failure or close reconnects. The work runs on the
 * client's queue; a socket of an older generation is ignored there.
 */
public final class RelaySocketListener extends WebSocketListener {
    public final int generation;
    public final RelayClient client;

    public RelaySocketListener(int generation, RelayClient client) {
        this.generation = generation;
        this.client = client;
    }

    @Override
    public final void onOpen(WebSocket webSocket, Response response) {
        client.postTask(() -> {
            if (!client.running || client.generation != generation || client.identity == null) {
                return;
            }
            final JsonObject frame = FrameCodec.createFrame("REGISTER");
            frame.addProperty("server", client.server);
            frame.addProperty("userId", client.selfUserId);
            frame.addProperty("epoch", client.epoch);
            frame.addProperty("identityPublicKey", Base64.getEncoder().encodeToString(client.identity.publicKey));
            if (!client.sendRelayFrame(frame)) {
                client.scheduleReconnect(generation);
            }
        });
    }

    @Override
    public final void onMessage(WebSocket webSocket, String text) {
        client.postTask(() -> {
            if (!client.running || client.generation != generation) {
                return;
            }
            try {
                RelayClient.handleRelayMessage(client, FrameCodec.parseFrame(text));
            } catch (final Exception error) {
                // A frame that breaks the protocol ends this socket; a new one registers afresh.
                RelayClient.logPeerError("RELAY_FRAME_REJECTED", 0, error);
                client.scheduleReconnect(generation);
            }
        });
    }

    @Override
    public final void onClosing(WebSocket webSocket, int code, String reason) {
        client.postTask(() -> client.scheduleReconnect(generation));
    }

    @Override
    public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
        client.postTask(() -> client.scheduleReconnect(generation));
    }
}
