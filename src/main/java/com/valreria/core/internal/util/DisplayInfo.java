/*
 * Builds a text report of each display's id, height, width and rotation. describeDisplays picks
 * the display source by API level, then concatenates one describeDisplay string per display, and
 * describeDisplay appends the line from describeRotation. Any exception during the loop returns
 * the "No Infomation" fallback instead of a partial report.
 */
package com.valreria.core.internal.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

public class DisplayInfo {
    static final SparseArray<String> displayLabels = new SparseArray();
    static final SparseArray<String> rotations = new SparseArray();

    /**
     * Returns the concatenated per-display text, or the fallback when displays could not be
     * listed. An empty display array yields an empty string.
     */
    public static String describeDisplays(Context context) {
        String result = "No Infomation";
        Display[] displays = null;
        StringBuilder builder = new StringBuilder();
        try {
            Object manager;
            // Below API 17 only the window manager's default display is reported. From API 17 the
            // display service's getDisplays is called reflectively.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                displays = new Display[]{((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()};
            } else {
                try {
                    manager = context.getSystemService(Context.DISPLAY_SERVICE);
                    if (manager != null) {
                        displays = (Display[]) manager.getClass().getMethod("getDisplays", new Class[0]).invoke(manager, new Object[0]);
                    }
                } catch (IllegalArgumentException e) {
                    Log.w("VALRERIA", "Error while collecting DisplayManager data: ", e);
                } catch (SecurityException e) {
                    Log.w("VALRERIA", "Error while collecting DisplayManager data: ", e);
                } catch (IllegalAccessException e) {
                    Log.w("VALRERIA", "Error while collecting DisplayManager data: ", e);
                } catch (NoSuchMethodException e) {
                    Log.w("VALRERIA", "Error while collecting DisplayManager data: ", e);
                } catch (InvocationTargetException e) {
                    Log.w("VALRERIA", "Error while collecting DisplayManager data: ", e);
                }
            }
            // A missing display list ends up here and yields the fallback text
            for (Display display : displays) {
                builder.append(describeDisplay(display));
            }
            // Assigned only after every display is described, so a failure mid-loop discards the
            // partial text.
            result = builder.toString();
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    /**
     * Produces text like "0.height: 1920, 0.width: 1080, 0.rotation: ROTATION_0" plus a newline.
     * Only the rotation part adds the newline, so if the rotation lookup fails, the text ends in
     * ", " and the next display follows directly.
     */
    private static Object describeDisplay(Display display) {
        display.getMetrics(new DisplayMetrics());
        StringBuilder builder = new StringBuilder();
        builder.append(display.getDisplayId()).append(".height: ").append(display.getHeight()).append(", ");
        builder.append(display.getDisplayId()).append(".width: ").append(display.getWidth()).append(", ");
        return builder.append(describeRotation(display)).toString();
    }

    /**
     * Calls getRotation reflectively and maps the four Surface constants to their names; any other
     * value is appended as a number, so 5 gives "0.rotation: 5". Reflection errors return an empty
     * string, because the failing call comes before the first append.
     */
    private static Object describeRotation(Display display) {
        StringBuilder builder = new StringBuilder();
        try {
            int rotation = ((Integer) display.getClass().getMethod("getRotation", new Class[0]).invoke(display, new Object[0])).intValue();
            builder.append(display.getDisplayId()).append(".rotation: ");
            switch (rotation) {
                case Surface.ROTATION_0:
                    builder.append("ROTATION_0");
                    break;
                case Surface.ROTATION_90:
                    builder.append("ROTATION_90");
                    break;
                case Surface.ROTATION_180:
                    builder.append("ROTATION_180");
                    break;
                case Surface.ROTATION_270:
                    builder.append("ROTATION_270");
                    break;
                default:
                    builder.append(rotation);
                    break;
            }
            builder.append('\n');
        } catch (SecurityException e) {
            return builder.toString();
        } catch (NoSuchMethodException e) {
            return builder.toString();
        } catch (IllegalArgumentException e) {
            return builder.toString();
        } catch (IllegalAccessException e) {
            return builder.toString();
        } catch (InvocationTargetException e) {
            return builder.toString();
        }
        return builder.toString();
    }
}
