// Stand-in for Minecraft 1.20.1's FriendlyByteBuf (runtime names): the calls the packets make, over a Netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

/**
 * Wraps the Netty buffer instead of extending ByteBuf as Minecraft's class does, and its writes
 * return nothing.
 */
public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public float readFloat() {
        return this.source.readFloat();
    }

    public void writeFloat(float value) {
        this.source.writeFloat(value);
    }

    public byte readByte() {
        return this.source.readByte();
    }

    public void writeByte(int value) {
        this.source.writeByte(value);
    }

    public boolean readBoolean() {
        return this.source.readBoolean();
    }

    public void writeBoolean(boolean value) {
        this.source.writeBoolean(value);
    }

    public UUID m_130259_() {
        return new UUID(this.source.readLong(), this.source.readLong());
    }

    public void m_130077_(UUID uuid) {
        this.source.writeLong(uuid.getMostSignificantBits());
        this.source.writeLong(uuid.getLeastSignificantBits());
    }
}
