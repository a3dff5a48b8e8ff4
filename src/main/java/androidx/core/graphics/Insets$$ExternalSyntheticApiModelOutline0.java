/*
 * Thin static wrappers that each make one platform graphics or view call, most of them setting a
 * property on a RenderNode the caller passes in. They keep no state and need no call order among
 * themselves. Several share the names m and m$1, so the parameter types alone decide which
 * platform method runs.
 */
package androidx.core.graphics;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RenderNode;
import android.view.View;
import android.view.WindowInsets;

public abstract class Insets$$ExternalSyntheticApiModelOutline0 {
    public static BlendModeColorFilter m(int color, BlendMode blendMode) {
        return new BlendModeColorFilter(color, blendMode);
    }

    /**
     * m$1, m$2 and m$3 take only the node and fix the value: overlapping rendering on, overlapping
     * rendering off, and bounds clipping off.
     */
    public static void m$1(RenderNode renderNode) {
        renderNode.setHasOverlappingRendering(true);
    }

    public static void m$2(RenderNode renderNode) {
        renderNode.setHasOverlappingRendering(false);
    }

    public static void m$3(RenderNode renderNode) {
        renderNode.setClipToBounds(false);
    }

    public static void m$1(RenderNode renderNode, float alpha) {
        renderNode.setAlpha(alpha);
    }

    /**
     * Returns a new node named graphicsLayer on every call, never a shared one.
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

    /**
     * Shares the (RenderNode, boolean) signature with the m overload below, but this one sets
     * outline clipping, not bounds clipping.
     */
    public static void m$1(RenderNode renderNode, boolean clipToOutline) {
        renderNode.setClipToOutline(clipToOutline);
    }

    public static void m_3() {
    }

    public static void m(RenderNode renderNode, float translationY) {
        renderNode.setTranslationY(translationY);
    }

    /**
     * The arguments are edges, not a size: (10, 20, 110, 70) gives a 100 by 50 node.
     */
    public static void m(RenderNode renderNode, int left, int top, int right, int bottom) {
        renderNode.setPosition(left, top, right, bottom);
    }

    public static void m(RenderNode renderNode, Outline outline) {
        renderNode.setOutline(outline);
    }

    /**
     * Turns the compositing layer on with the paint, while the m$1 overload that takes a Paint
     * turns it off.
     */
    public static void m(RenderNode renderNode, Paint paint) {
        renderNode.setUseCompositingLayer(true, paint);
    }

    public static void m(RenderNode renderNode, boolean clipToBounds) {
        renderNode.setClipToBounds(clipToBounds);
    }

    public static void m(View view) {
        view.setForceDarkAllowed(false);
    }
}
