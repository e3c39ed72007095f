// Stand-in for the host (Minecraft): a render target of the frame graph, a plain marker here.
package com.mojang.blaze3d.resource;

public final class ResourceHandle {
}
