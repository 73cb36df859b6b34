/*
 * Shows search results as a tab strip above a ViewPager2 whose swiping is disabled, so pages
 * change only through the tabs. TabLayoutMediator links the two, with MultiFunctionAdapter mode 9
 * setting up each tab. applyTabStyle bolds and recolours a tab's text according to whether it is
 * selected.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import site.zallavo.smartcamera.R;

public class SearchDetailFragment extends Fragment {
    /**
     * These fields are set in onCreateView and are null before it runs.
     */
    public TabFragmentAdapter adapter;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    public SearchDetailFragment() {
        new ArrayList<>();
        Object jsonType = RemoteApi.JSON_TYPE;
    }

    /**
     * When a tab has no custom view, a centred TextView with the tab's text is made. A custom view
     * of another type is kept without restyling.
     */
    public static void applyTabStyle(SearchDetailFragment searchDetailFragment, TabLayout.Tab tab, boolean selected) {
        View customView = tab.getCustomView();
        if (customView == null) {
            TextView textView = new TextView(searchDetailFragment.getContext());
            textView.setText(tab.getText());
            textView.setGravity(Gravity.CENTER);
            customView = textView;
        }
        if (customView instanceof TextView) {
            TextView tabText = (TextView) customView;
            int typefaceStyle = selected ? Typeface.BOLD : Typeface.NORMAL;
            tabText.setTypeface(null, typefaceStyle);
            int color = selected ? R.color.selected_text_color : R.color.unselected_text_color;
            tabText.setTextColor(ContextCompat.getColor(searchDetailFragment.getContext(), color));
        }
        // Storing the view on the tab means the next call reuses the same TextView instead of
        // creating another.
        tab.setCustomView(customView);
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves attaching the view to the fragment manager.
        View view = inflater.inflate(R.layout.fragment_search_detail_result, container, false);
        this.tabLayout = view.findViewById(R.id.search_detail_tab);
        this.tabLayout.addOnTabSelectedListener(new SearchTabSelectionListener(this));
        this.viewPager = view.findViewById(R.id.viewpager);
        // Turning off user input blocks swiping, so only tab clicks change the page.
        this.viewPager.setUserInputEnabled(false);
        this.viewPager.setOnTouchListener(new ViewPagerTouchListener());
        this.adapter = new TabFragmentAdapter(getActivity());
        this.viewPager.setAdapter(this.adapter);
        // The mediator is attached after setAdapter because TabLayoutMediator.attach throws
        // IllegalStateException when the ViewPager2 has no adapter.
        new TabLayoutMediator(this.tabLayout, this.viewPager, new MultiFunctionAdapter(9)).attach();
        return view;
    }
}
