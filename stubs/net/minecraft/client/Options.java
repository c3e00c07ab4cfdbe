// Stand-in for Minecraft 1.20.1's Options (runtime names): the camera type (F5).
package net.minecraft.client;

public class Options {
    public CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType m_92176_() {
        return this.cameraType;
    }
}
