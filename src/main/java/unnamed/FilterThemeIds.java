/*
 * Holds a fixed array of five int ids, shared as a static constant.
 */
package unnamed;

public abstract class FilterThemeIds {
        public static final int[] filterThemeIds = new int[]{
                2130903159,
                2130903198,
                2130903781,
                2130903782,
                2130904041
        };
}
