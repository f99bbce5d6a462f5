/* Stand-in for Fabric API's payload type registry, not Fabric API: the codec of each payload type, one registry a direction. */
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {

    private static final PayloadTypeRegistry S2C = new PayloadTypeRegistry();
    private static final PayloadTypeRegistry C2S = new PayloadTypeRegistry();

    private final Map<class_8710.class_9154<?>, class_9139<class_2540, ?>> codecs = new HashMap<>();

    private PayloadTypeRegistry() { }

    public static PayloadTypeRegistry playS2C() {
        return S2C;
    }

    public static PayloadTypeRegistry playC2S() {
        return C2S;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> type, class_9139<class_2540, T> codec) {
        codecs.put(type, codec);
    }

    /** The codec registered for the type; a type never registered cannot be carried. */
    @SuppressWarnings("unchecked")
    public <T extends class_8710> class_9139<class_2540, T> codec(class_8710.class_9154<?> type) {
        class_9139<class_2540, ?> codec = codecs.get(type);
        if (codec == null) throw new IllegalArgumentException("payload type not registered: " + type.id());
        return (class_9139<class_2540, T>) codec;
    }
}
