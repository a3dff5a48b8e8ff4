package androidx.core.graphics;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RenderNode;
import android.view.View;
import android.view.WindowInsets;

public abstract class Insets$$ExternalSyntheticApiModelOutline0 {
    public static BlendModeColorFilter m(int i, BlendMode blendMode) {
        return new BlendModeColorFilter(i, blendMode);
    }

    public static void m$1(RenderNode renderNode) {
        renderNode.setHasOverlappingRendering(true);
    }

    public static void m$2(RenderNode renderNode) {
        renderNode.setHasOverlappingRendering(false);
    }

    public static void m$3(RenderNode renderNode) {
        renderNode.setClipToBounds(false);
    }

    public static void m$1(RenderNode renderNode, float f) {
        renderNode.setAlpha(f);
    }

    /**
     * Each call makes a new node; the name only labels it for debugging.
     */
    public static RenderNode m() {
        return new RenderNode("graphicsLayer");
    }

    public static void m$1(RenderNode renderNode, Paint paint) {
        renderNode.setUseCompositingLayer(false, paint);
    }

    public static WindowInsets.Builder m_2() {
        return new WindowInsets.Builder();
    }

    public static void m$1(RenderNode renderNode, boolean z) {
        renderNode.setClipToOutline(z);
    }

    public static void m_3() {
    }

    public static void m(RenderNode renderNode, float f) {
        renderNode.setTranslationY(f);
    }

    /**
     * Arguments are left, top, right and bottom edges, not a size: (10, 20, 110, 70) gives a 100
     * by 50 node.
     */
    public static void m(RenderNode renderNode, int i, int i2, int i3, int i4) {
        renderNode.setPosition(i, i2, i3, i4);
    }

    public static void m(RenderNode renderNode, Outline outline) {
        renderNode.setOutline(outline);
    }

    /**
     * true forces an offscreen layer, and the paint is applied when that layer is drawn; the m$1
     * overload with a Paint passes false.
     */
    public static void m(RenderNode renderNode, Paint paint) {
        renderNode.setUseCompositingLayer(true, paint);
    }

    public static void m(RenderNode renderNode, boolean z) {
        renderNode.setClipToBounds(z);
    }

    public static void m(View view) {
        view.setForceDarkAllowed(false);
    }
}
