/*
 * Pairs a Soul with the rectangles it occupies and answers point queries on them: hit tests a
 * point against the rectangles within a tolerance, and distance gives the gap to the nearest
 * rectangle. The static filters select regions by the class of their soul. SupportedRegionFilter
 * accepts only souls whose name was registered by the static initializer, which reads each soul
 * class's public NAME field.
 */
package com.neusoft.html.view.region;

import java.util.HashMap;
import java.util.Map;

public class TextRegion {
    public static Filter AnyRegionFilter = new Filter() {
        public boolean accepts(TextRegion region) {
            return true;
        }
    };
    public static Filter BookDigestOrNoteRegionFilter = new Filter() {
        public boolean accepts(TextRegion region) {
            return (region.getSoul() instanceof BookDigestRegionSoul) || (region.getSoul() instanceof FootNoteRegionSoul);
        }
    };
    public static Filter BookDigestRegionFilter = new Filter() {
        public boolean accepts(TextRegion region) {
            return region.getSoul() instanceof BookDigestRegionSoul;
        }
    };
    public static Filter BookNoteRegionFilter = new Filter() {
        public boolean accepts(TextRegion region) {
            return region.getSoul() instanceof FootNoteRegionSoul;
        }
    };
    /**
     * Calls getName on the soul, so the region must hold a non-null soul.
     */
    public static Filter SupportedRegionFilter = new Filter() {
        public boolean accepts(TextRegion region) {
            return TextRegion.SUPPORTED_SOULS.containsKey(region.getSoul().getName());
        }
    };
    static Map SUPPORTED_SOULS = new HashMap();
    private Rectangle[] mRects;
    private Soul mySoul;

    public interface Filter {
        boolean accepts(TextRegion textRegion);
    }

    static {
        addSupportedSoul(FootNoteRegionSoul.class);
        addSupportedSoul(BookDigestRegionSoul.class);
    }

    public TextRegion(Soul soul) {
        this.mySoul = soul;
    }

    public TextRegion(Soul soul, Rectangle[] rects) {
        this.mySoul = soul;
        this.mRects = rects;
    }

    /**
     * Reads the public static NAME by reflection; if the class has no such field or reading it
     * fails, the stack trace is printed and the class is not registered.
     */
    private static void addSupportedSoul(Class soulClass) {
        try {
            String name = (String) soulClass.getField("NAME").get(null);
            if (name != null) {
                SUPPORTED_SOULS.put(name, soulClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the smallest, over all rectangles, of the larger axis gap to the point. It stops
     * early at zero once a rectangle contains the point, with its edges included. With no
     * rectangles, the large starting value is returned.
     */
    public float distance(int x, int y, int accuracy) {
        float dist = 2.14748365E9f;
        if (this.mRects != null) {
            for (Rectangle rect : this.mRects) {
                float yDist = 0.0f;
                float xDist = rect.left > ((float) x) ? rect.left - ((float) x) : rect.right < ((float) x) ? ((float) x) - rect.right : 0.0f;
                if (rect.top > ((float) y)) {
                    yDist = rect.top - ((float) y);
                } else if (rect.bottom < ((float) y)) {
                    yDist = ((float) y) - rect.bottom;
                }
                float dist2 = Math.min(dist, Math.max(xDist, yDist));
                if (dist2 == 0.0f) {
                    return dist2;
                }
                dist = dist2;
            }
        }
        return dist;
    }

    public Rectangle[] getRects() {
        return this.mRects;
    }

    public Soul getSoul() {
        return this.mySoul;
    }

    /**
     * Succeeds as soon as the running smallest gap is below accuracy + 1: with accuracy 5, a point
     * 5.5 left of a rectangle hits and one 6 away does not. With no rectangles, nothing hits.
     */
    public boolean hit(int x, int y, int accuracy) {
        if (this.mRects != null) {
            float dist = 2.14748365E9f;
            for (Rectangle r : this.mRects) {
                float yDist = 0.0f;
                float xDist = r.left > ((float) x) ? r.left - ((float) x) : r.right < ((float) x) ? ((float) x) - r.right : 0.0f;
                if (r.top > ((float) y)) {
                    yDist = r.top - ((float) y);
                } else if (r.bottom < ((float) y)) {
                    yDist = ((float) y) - r.bottom;
                }
                dist = Math.min(dist, Math.max(xDist, yDist));
                if (dist < ((float) (accuracy + 1))) {
                    return true;
                }
            }
        }
        return false;
    }
}
