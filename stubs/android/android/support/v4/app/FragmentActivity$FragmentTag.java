package android.support.v4.app;

/**
 * Stand-in shim, not support-v4 itself. HoloEverywhere 1.6.8 was built against support-v4 r13,
 * which had FragmentActivity.FragmentTag; 21.0.3 moved it to FragmentManagerImpl.FragmentTag.
 * HoloEverywhere's _HoloFragmentInflater (for &lt;fragment&gt; tags in layouts) still reads
 * FragmentActivity$FragmentTag.Fragment; this forwards to the moved one.
 */
class FragmentActivity$FragmentTag {
    public static final int[] Fragment = FragmentManagerImpl.FragmentTag.Fragment;
    public static final int Fragment_id = 1;
    public static final int Fragment_name = 0;
    public static final int Fragment_tag = 2;
}
