package com.callelin.flashoncall;

import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * Records each flash mode set on the camera, with its time. Robolectric's cameras share one
 * parameter set for camera 0, so this watches every camera that the app opens afterwards.
 */
final class FlashModes extends LinkedHashMap<String, String> {
    record Change(String mode, long at) {
    }

    final List<Change> changes = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    static FlashModes watch() throws ReflectiveOperationException {
        Camera camera = Camera.open();
        Camera.Parameters shared = camera.getParameters();
        camera.release();
        Field map = Camera.Parameters.class.getDeclaredField("mMap");
        map.setAccessible(true);
        FlashModes modes = new FlashModes();
        modes.putAll((Map<String, String>) map.get(shared));
        map.set(shared, modes);
        modes.changes.clear();
        return modes;
    }

    @Override
    public String put(String key, String value) {
        if (key.equals("flash-mode")) {
            changes.add(new Change(value, System.nanoTime() / 1_000_000));
        }
        return super.put(key, value);
    }

    List<String> modes() {
        return changes.stream().map(Change::mode).collect(Collectors.toList());
    }

    /** Milliseconds from change i to the next one. */
    long phase(int i) {
        return changes.get(i + 1).at() - changes.get(i).at();
    }

    void await(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && changes.size() < count; i++) {
            Thread.sleep(10);
        }
        assertTrue("flash changes: " + modes(), changes.size() >= count);
    }
}
