/*
 * ViewPager2 adapter that hands out one of three fragment fields by page index. The fields are
 * public and must be assigned before the pager asks for pages, because createFragment returns them
 * as they are.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public final class FindIdeaPagerAdapter extends FragmentStateAdapter {
    public PlaceholderFragment thirdFragment;
    public FirstPageFragment firstFragment;
    public FindIdeaWorksFragment secondFragment;

    /**
     * 根据指定的位置创建对应的Fragment实例
     * @param position Fragment的索引位置
     * @return 返回该位置对应的Fragment实例，若位置无效则返回默认Fragment
     */
    @Override
    public Fragment createFragment(int position) {
        // 根据位置索引返回对应的Fragment
        switch (position) {
            case 0:
                // 第一个位置：返回首页Fragment
                return this.firstFragment;
            case 1:
                // 第二个位置：返回作品Fragment
                return this.secondFragment;
            default:
                // 其他位置：返回第三个Fragment
                return this.thirdFragment;
        }
    }

    /**
     * 获取Fragment的总数量
     * @return 返回Fragment的总数量。
     */
    @Override
    public int getItemCount() {
        // With a count of 2, the pager only requests positions 0 and 1, so the pager never shows
        // thirdFragment from the default branch.
        return 2;
    }

    /**
     * 构造函数注释：初始化适配器
     * @param fragment 宿主Fragment实例
     */
    public FindIdeaPagerAdapter(Fragment fragment) {
        super(fragment);
    }
}
