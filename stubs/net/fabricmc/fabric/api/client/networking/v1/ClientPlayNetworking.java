/*
 * Stand-in for Fabric API's client networking, not Fabric API: each payload crosses as bytes,
 * encoded and decoded with the codec registered for its type and direction. What the client sends
 * is printed as the server reads it; what the host delivers goes to the receiver of its type.
 * The client sends only while connected, from the host's join until its disconnect; otherwise
 * send throws IllegalStateException, as in the game.
 */
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {

    public interface Context {
        class_310 client();
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private static boolean connected;

    private ClientPlayNetworking() { }

    /** The host's side: the connection opens on join and closes on disconnect. */
    public static void setConnected(boolean open) {
        connected = open;
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
                                                                        PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(class_8710 payload) {
        if (!connected) throw new IllegalStateException("not connected to a server");
        class_8710 read = carry(PayloadTypeRegistry.playC2S(), payload);
        System.out.println("[client -> server] " + read.method_56479().id() + " " + read);
    }

    /** The host's side: the server sends the payload, and the receiver registered for its type gets it. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(T payload) {
        T read = carry(PayloadTypeRegistry.playS2C(), payload);
        System.out.println("[server -> client] " + read.method_56479().id() + " " + read);
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(read.method_56479());
        if (handler == null) throw new IllegalStateException("no receiver for " + read.method_56479().id());
        handler.receive(read, class_310::method_1551);
    }

    private static <T extends class_8710> T carry(PayloadTypeRegistry direction, T payload) {
        class_9139<class_2540, T> codec = direction.codec(payload.method_56479());
        class_2540 buf = new class_2540(Unpooled.buffer());
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
