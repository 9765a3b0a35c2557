/*
 * Holds export resolution presets per aspect ratio, plus a painting configuration and its canvas
 * wrappers that are stored as JSON through Gson. RESOLUTIONS is keyed by
 * MathUtils.uniqueAspectRatioNumber of a width:height pair and maps to five sizes, smallest first.
 * The portrait sets are built by swapping width and height of the landscape ones.
 * Resolution.getNearestStandardAspect turns a float ratio back into one of the pairs, which can
 * then serve as a key. fromJson and toJson call preparation hooks on the wrappers around the Gson
 * step, and after loading also on the painting configuration.
 */
package com.syrero.polygonmaker.model;

import android.util.SparseArray;

import com.syrero.polygonmaker.MathUtils;
import com.google.gson.Gson;

public class ResolutionConfig {

    /**
     * Keys are ints, so a SparseArray is used; looking up a pair not registered below returns
     * null.
     */
    public static final SparseArray<Resolution[]> RESOLUTIONS = new SparseArray<>();
    /**
     * One Gson instance shared by every conversion, created at the end of the static block.
     */
    private static final Gson sGson;

    static {
        Resolution[] fiveTwo = {
                new Resolution(1000, 400),
                new Resolution(1500, 600),
                new Resolution(2000, 800),
                new Resolution(3000, 1200),
                new Resolution(4500, 1800)};
        // Each entry is exactly 5:2, e.g. 1500 x 600.
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(5, 2), fiveTwo);

        Resolution[] twoOne = {
                new Resolution(800, 400),
                new Resolution(1280, 640),
                new Resolution(2000, 1000),
                new Resolution(2700, 1350),
                new Resolution(4000, 2000)};
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(2, 1), twoOne);

        Resolution[] sixteenNine = {
                new Resolution(720, 405),
                new Resolution(1280, 720),
                new Resolution(1920, 1080),
                new Resolution(2560, 1440),
                new Resolution(3840, 2160)};
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(16, 9), sixteenNine);

        Resolution[] threeTwo = {
                new Resolution(720, 480),
                new Resolution(1200, 800),
                new Resolution(1800, 1200),
                new Resolution(2400, 1600),
                new Resolution(3600, 2400)};
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(3, 2), threeTwo);

        Resolution[] fourThree = {
                new Resolution(640, 480),
                new Resolution(1200, 900),
                new Resolution(1600, 1200),
                new Resolution(2400, 1800),
                new Resolution(3200, 2400)};
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(4, 3), fourThree);

        Resolution[] oneOne = {
                new Resolution(640, 640),
                new Resolution(1000, 1000),
                new Resolution(1500, 1500),
                new Resolution(2000, 2000),
                new Resolution(3000, 3000)};
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(1, 1), oneOne);

        Resolution[] twoFive = new Resolution[5];
        for (int i = 0; i < twoFive.length; i++) {
            // Each entry swaps the matching landscape one, e.g. 1000 x 400 becomes 400 x 1000 for
            // 2:5, so the landscape arrays must be filled before these loops.
            twoFive[i] = new Resolution(fiveTwo[i].mAspectHeight, fiveTwo[i].mAspectWidth);
        }
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(2, 5), twoFive);

        Resolution[] threeFour = new Resolution[5];
        for (int i = 0; i < threeFour.length; i++) {
            threeFour[i] = new Resolution(fourThree[i].mAspectHeight, fourThree[i].mAspectWidth);
        }
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(3, 4), threeFour);

        Resolution[] twoThree = new Resolution[5];
        for (int i = 0; i < twoThree.length; i++) {
            twoThree[i] = new Resolution(threeTwo[i].mAspectHeight, threeTwo[i].mAspectWidth);
        }
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(2, 3), twoThree);

        Resolution[] nineSixteen = new Resolution[5];
        for (int i = 0; i < nineSixteen.length; i++) {
            nineSixteen[i] = new Resolution(sixteenNine[i].mAspectHeight, sixteenNine[i].mAspectWidth);
        }
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(9, 16), nineSixteen);

        Resolution[] oneTwo = new Resolution[5];
        for (int i = 0; i < oneTwo.length; i++) {
            oneTwo[i] = new Resolution(twoOne[i].mAspectHeight, twoOne[i].mAspectWidth);
        }
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(1, 2), oneTwo);

        // twitter
        Resolution[] twitter = {
                new Resolution(1500, 500),
                new Resolution(2250, 750),
                new Resolution(3000, 1000),
                new Resolution(4500, 1500),
                new Resolution(4500, 1500)};
        // The 3:1 sizes, starting at 1500 x 500.
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(3, 1), twitter);

        // facebook
        Resolution[] facebook = {
                new Resolution(851, 315),
                new Resolution(1702, 630),
                new Resolution(2553, 945),
                new Resolution(3404, 1260),
                new Resolution(4255, 1575)};
        // Keyed by the unreduced 851:315 pair; the sizes are 1x to 5x of 851 x 315, e.g. 1702 x
        // 630 is 2x.
        RESOLUTIONS.put(MathUtils.uniqueAspectRatioNumber(851, 315), facebook);

        sGson = new Gson();

    }

    private PaintingConfiguration mPaintingConfiguration;
    private PolyCanvasCompositeWrappers mWrappers;

    public ResolutionConfig(PaintingConfiguration newPaintConfig, PolyCanvasCompositeWrappers resolutionWrapper) {
        this.mPaintingConfiguration = newPaintConfig;
        this.mWrappers = resolutionWrapper;
    }

    /**
     * Gson builds the object without calling the constructor; JSON missing either field leaves it
     * null, and the prepare calls then throw NullPointerException.
     */
    public static ResolutionConfig fromJson(String json) {
        ResolutionConfig config = sGson.fromJson(json, ResolutionConfig.class);
        config.mWrappers.prepareAfterDeserialization();
        config.mPaintingConfiguration.prepareAfterDeserialization();
        return config;
    }

    public PaintingConfiguration getPaintingConfiguration() {
        return mPaintingConfiguration;
    }

    public PolyCanvasCompositeWrappers getPolyCanvasCompositeWrappers() {
        return mWrappers;
    }

    /**
     * prepareForSerialization runs before Gson reads the fields; only the wrappers get a hook on
     * this side.
     */
    public String toJson() {
        mWrappers.prepareForSerialization();
        return sGson.toJson(this);
    }

    @Override
    public String toString() {
        return "ResolutionConfig{" +
                "mPaintingConfiguration=" + mPaintingConfiguration +
                ", mWrappers=" + mWrappers +
                '}';
    }

    public static final class Resolution {
        /**
         * Pairs in the same order as the quotients in sStandardAspects; an index found in that
         * array is used here, so both must keep the same length and order.
         */
        public static final int[][] sStandardAspectRatios = {
                {2, 5}, // 0.4
                {1, 2}, // 0.5
                {9, 16},// 0.5625
                {2, 3}, // 0.6666667
                {3, 4}, // 0.75
                {1, 1}, // 1
                {4, 3}, // 1.3333334
                {3, 2}, // 1.5
                {16, 9}, // 1.7777778
                {2, 1}, // 2
                {5, 2}, // 2.5
                {3, 1}, // 3 // Twitter
                {851,315}  // 2.7015872 // Facebook
        };
        private static final float ASPECT_DIFF_DELTA = 0.0001f;

        /**
         * Quotients matching sStandardAspectRatios by index; 3 comes before 2.7015872 so that each
         * index stays aligned with its pair.
         */
        private static final float[] sStandardAspects = {0.4f, 0.5f, 0.5625f, 0.6666667f, 0.75f, 1f, 1.3333334f, 1.5f, 1.7777778f, 2f, 2.5f, 3, 2.7015872f};

        public int mAspectWidth;
        public int mAspectHeight;

        /**
         * Private, so every instance comes from the tables in this class.
         */
        private Resolution(int aspectWidth, int aspectHeight) {
            this.mAspectWidth = aspectWidth;
            this.mAspectHeight = aspectHeight;
        }

        // 1 = Facebook, 0 = Twitter, -1 = neither; compares array references
        public static final int isFacebookOrTwitter(int[] aspectRatio) {
            // Because array equals is identity, only the exact row objects of
            // sStandardAspectRatios match, such as those returned by getNearestStandardAspect; a
            // freshly built {3, 1} gives -1.
            return aspectRatio.equals(sStandardAspectRatios[sStandardAspectRatios.length - 1]) ? 1 :
                    (aspectRatio.equals(sStandardAspectRatios[sStandardAspectRatios.length - 2]) ? 0 : -1);
        }

        /**
         * Returns the first pair whose quotient is within 0.0001 of the given ratio, or null. For
         * example, 1920 / 1080 gives 1.7777778 and returns {16, 9}, while 1.70 matches no entry
         * and gives null.
         */
        public static final int[] getNearestStandardAspect(float currentAspectRatio) {
            int asepctIndex = -1;
            for (int i = 0; i < sStandardAspects.length; i++) {
                if (PrecisionUtils.nearlyEqual(currentAspectRatio, sStandardAspects[i], ASPECT_DIFF_DELTA)) {
                    asepctIndex = i;
                    break;
                }
            }
            return asepctIndex >= 0 ? sStandardAspectRatios[asepctIndex] : null;
        }
    }
}
