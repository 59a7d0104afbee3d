/*
 * Checks helper classes with small fixtures. It covers how the audio receiver handles a paused
 * broadcast, how IndexedPool shares slots and grows through a counting subclass, and how
 * ClearingTarget stores its request. It also covers how ColorMatrixImageTarget filters delivered
 * drawables and that Glide finds the app's module in the manifest. The receiver test sets static
 * fields on InterstitialHelperBase before each broadcast, so the order of its steps matters.
 */
package com.mivorio.dev518376.app501038;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Test
    public void audioReceiverRecordsOnlyTheFirstPausedBroadcast() {
        Intent paused = new Intent("").putExtra("", "Paused");
        InterstitialHelperBase.pausedFlag = true;
        InterstitialHelperBase.currentAudioItem = new AudioItem();
        // First pass: pausedFlag starts true, and the broadcast is expected to clear it and
        // replace the item.
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), paused);
        assertFalse(InterstitialHelperBase.pausedFlag);
        // The hidden names give the item and the state one key, so the item read is null.
        assertNull(InterstitialHelperBase.currentAudioItem);

        // Second pass: the flag is already false, so the receiver must leave the item untouched;
        // this is the "only the first" in the test's name.
        AudioItem kept = new AudioItem();
        InterstitialHelperBase.currentAudioItem = kept;
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(), paused);
        assertFalse(InterstitialHelperBase.pausedFlag);
        assertSame(kept, InterstitialHelperBase.currentAudioItem);
    }

    /**
     * The test's numbers assume four slots that grow in steps of four; recycled records every
     * element passed to recycleElement, so the test can count recycling.
     */
    private static final class Pool extends IndexedPool<StringBuilder> {
        final List<StringBuilder> recycled = new ArrayList<>();
        Pool() { super(4, 4); }
        @Override protected StringBuilder[] newArray(int size) { return new StringBuilder[size]; }
        @Override protected StringBuilder createElement() { return new StringBuilder(); }
        @Override protected void recycleElement(StringBuilder element) { recycled.add(element); }
    }

    @Test
    public void indexedPoolSharesRecyclesAndGrows() {
        Pool pool = new Pool();
        pool.ensureCapacity(4, 10);
        StringBuilder one = pool.get(1);
        // A repeated index returns the same element without recycling anything.
        assertSame(one, pool.get(1));
        assertTrue(pool.recycled.isEmpty());
        // Index 5 takes slot 5 % 4 = 1: its element is recycled for it.
        assertSame(one, pool.get(5));
        assertEquals(1, pool.recycled.size());

        // Growth to 8 (a step of minSize) keeps the element at its index.
        pool.ensureCapacity(6, 10);
        // The element moved with index 5 instead of being recycled, so the count stays at 1.
        assertSame(one, pool.get(5));
        assertEquals(1, pool.recycled.size());
        // With eight slots, 1 and 5 no longer share a slot (1 % 8 = 1, 5 % 8 = 5), so index 1 gets
        // a fresh element.
        assertNotSame(one, pool.get(1));
    }

    @Test
    public void clearingTargetKeepsTheRequestInItsHolder() {
        // A dynamic proxy supplies a Request whose methods all return null, which is enough for a
        // value that is only stored and compared.
        Request request = (Request) Proxy.newProxyInstance(Request.class.getClassLoader(), new Class<?>[]{Request.class}, (p, m, a) -> null);
        RequestHolder holder = new RequestHolder();
        // The target and the holder share one request, so setting it on the target must show
        // through both.
        ClearingTarget<Object> target = new ClearingTarget<>(holder);
        target.setRequest(request);
        assertSame(request, holder.getRequest());
        assertSame(request, target.getRequest());
    }

    /**
     * Records the last color filter it was given so that the test can read the matrix back; the
     * other overrides do nothing.
     */
    private static final class FilteredDrawable extends GlideDrawable {
        ColorFilter filter;
        @Override public boolean isAnimated() { return false; }
        @Override public void setLoopCount(int loopCount) { }
        @Override public void start() { }
        @Override public void stop() { }
        @Override public boolean isRunning() { return false; }
        @Override public void draw(Canvas canvas) { }
        @Override public void setAlpha(int alpha) { }
        @Override public void setColorFilter(ColorFilter colorFilter) { filter = colorFilter; }
        @Override public int getOpacity() { return PixelFormat.OPAQUE; }
    }

    /**
     * Copies the filter's matrix into a fresh ColorMatrix and returns its 20 floats; the cast
     * fails unless the target set a ColorMatrixColorFilter.
     */
    private static float[] matrixOf(ColorFilter filter) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) filter).getColorMatrix(matrix);
        return matrix.getArray();
    }

    @Test
    public void colorMatrixTargetFiltersDeliveredDrawables() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ColorMatrix grey = new ColorMatrix();
        // Saturation 0 gives the greyscale matrix.
        grey.setSaturation(0);
        ColorMatrixImageTarget target = new ColorMatrixImageTarget(view, grey);
        FilteredDrawable drawable = new FilteredDrawable();
        // No animation is passed.
        target.onResourceReady(drawable, null);
        assertSame(drawable, view.getDrawable());
        // A delta of 0 demands an exact match of all 20 entries.
        assertArrayEquals(grey.getArray(), matrixOf(drawable.filter), 0f);

        ColorMatrix red = new ColorMatrix();
        // Scales red and alpha by 1, and green and blue by 0.
        red.setScale(1, 0, 0, 1);
        // Changing the matrix must reach the drawable already shown, not only later ones.
        target.setColorMatrix(red);
        assertArrayEquals(red.getArray(), matrixOf(drawable.filter), 0f);
    }

    @Test
    public void glideFindsTheModuleInTheManifest() {
        // ManifestParser reads the GlideModule meta-data entries in the app's manifest.
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        assertEquals(1, modules.size());
        assertTrue(modules.get(0) instanceof GlideConfiguration);
    }
}
