// Stand-in for the host (Minecraft): names a way of drawing; a plain marker here.
package com.mojang.blaze3d.pipeline;

public final class RenderPipeline {
}
