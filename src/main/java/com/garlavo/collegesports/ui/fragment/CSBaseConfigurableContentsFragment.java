/*
 * Shows a list or grid of Content items whose layout, paging, visible modules and empty-state
 * messages come from a page configuration. onCreate builds Params from the page named in the
 * fragment arguments. onCreateView then adds either a PagingListView, with an optional
 * MediaViewPager header, or a PagingGridView to the content container. onViewCreated installs the
 * adapter and messages, then calls loadContents, which is an empty hook here. The first load,
 * paging and cached refresh all reach that hook, each with different invalidate flags.
 * ContentsAdapter and loadPagerView bind each item the same way: title, play button, share and
 * date by module flag, and an image URL built from configuration.
 */
package com.garlavo.collegesports.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.TimeManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.content.Content;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.collegesports.ui.widget.MediaViewPager;
import com.garlavo.collegesports.ui.widget.PagingGridView;
import com.garlavo.collegesports.ui.widget.PagingListView;
import com.garlavo.common.util.ParseUtil;
import com.garlavo.framework.application.data.BuiltInConfiguration;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.util.NLViews;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CSBaseConfigurableContentsFragment extends CSBaseLoadingListFragment<PagingListView> {

    /**
     * This is filled during construction by the overridable createOnClickListener, which returns
     * null here. An override runs before the subclass's own field initializers, so it must not
     * depend on them. The listener is attached to every play and share button.
     */
    private final View.OnClickListener mOnClickListener = createOnClickListener();
    protected ContentsAdapter mAdapter;
    /**
     * Created only in list mode when pagerCount is positive; otherwise it stays null.
     */
    protected MediaViewPager mMediaPager;
    /**
     * Set in onCreate. View creation, refresh and item binding all read it, so they depend on
     * onCreate having run first.
     */
    protected Params mParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Params.from reads the page key from the fragment arguments, so those arguments must be
        // set before onCreate.
        mParams = Params.from(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = onInflateContentsView(inflater, container, savedInstanceState);
        final ViewGroup content = (ViewGroup) root.findViewById(android.R.id.content);
        final PagingListView pagingListView;
        // One column or fewer selects the list layout. For example, a page with columns "3" gets a
        // grid of three columns. Params has already raised columns to the configured minimum.
        if (mParams.columns <= 1) {
            pagingListView = (PagingListView) inflater.inflate(R.layout.comp_contents_mode_list, content, false);
            // The pager header exists only in list mode; a grid ignores pagerCount.
            if (mParams.pagerCount > 0) {
                mMediaPager = new MediaViewPager(getActivity());
                pagingListView.addHeaderView(mMediaPager);
            }
        } else {
            final PagingGridView pagingGridView = (PagingGridView) inflater.inflate(R.layout.comp_contents_mode_grid, content, false);
            pagingGridView.setNumColumns(mParams.columns);
            pagingListView = pagingGridView;
        }
        // paging comes from the service's maxRows setting. A value of 0, or a missing or
        // unparsable one, leaves paging off and adds no indicator.
        if (mParams.paging > 0) {
            pagingListView.setPagingEnabled(true);
            pagingListView.setIndicator(inflater.inflate(R.layout.comp_paging_indicator, pagingListView, false));
            pagingListView.setOnPagingRequestedListener(new PagingListView.OnPagingRequestedListener() {
                @Override
                public void onPagingRequested() {
                    CSBaseConfigurableContentsFragment.this.onPagingRequested();
                }
            });

        }
        // The list is inflated with attachToRoot false, so it is added here explicitly once
        // configured.
        content.addView(pagingListView);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
        // The first load invalidates both the old contents and the extra data.
        loadContents(true, true, mParams);
    }

    protected View onInflateContentsView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contents, container, false);
    }

    /**
     * Called this when the fragment need to load contents.
     *
     * @param invalidate   should invalidate old contents.
     * @param invalidateEx should invalidate extra data.
     * @param params       the a serial parameters of this fragment.
     * @see Params
     */
    protected void loadContents(boolean invalidate, boolean invalidateEx, Params params) {

    }

    private void initComponent(View root) {
        // The messages are applied only when both are configured. A single message leaves the
        // empty view unchanged.
        if (null != mParams.primaryMessage && null != mParams.secondaryMessage) {
            final LoadingLayout loading = getEmpty();
            loading.setPrimaryMessage(mParams.primaryMessage);
            loading.setSecondaryMessage(mParams.secondaryMessage);
        }
        mAdapter = new ContentsAdapter(getActivity());
        setListAdapter(mAdapter);

    }

    @Override
    protected void onRefresh(boolean cache) {
        // A refresh with cache false does nothing here. A cached refresh keeps the current
        // contents and invalidates only the extra data.
        if (cache) {
            loadContents(false, true, mParams);
        }
    }

    private void onPagingRequested() {
        // A paging request invalidates neither the contents nor the extra data.
        loadContents(false, false, mParams);
    }

    protected View.OnClickListener createOnClickListener() {
        // With the null default, the play and share buttons get setOnClickListener(null) and react
        // to no clicks.
        return null;
    }

    /**
     * Hook called at the end of every adapter getView with the configured column count; it does
     * nothing here.
     */
    protected void onPostGetContentView(View convertView, int columns) {
    }

    protected void onShowItemImage(Content item, View image) {
        // The URL comes from the "nl.college.image.path" template, with the item's full image
        // filled in as the "path" parameter.
        String imageUrl = ConfigurationManager.NLConfigurations.getUrl("nl.college.image.path",
                ConfigurationManager.NLConfigurations.NLParams.put("path", item.getFullImage()));
        Log.i("contents", imageUrl + "");
        fetchImage(imageUrl, image);
    }

    /**
     * Get view list for view pager.
     *
     * @param mediaPagerList List<Content>
     * @return List<View>
     */
    public List<View> loadPagerView(List<Content> mediaPagerList, View.OnClickListener onClickListener) {
        // Returns null, not an empty list, when the input is null or empty. Each page view is a
        // freshly inflated list item with no parent. Unlike adapter rows, its tag is the Content
        // item itself rather than a holder, the whole view also gets the given listener, and
        // onPostGetContentView is not called.
        List<View> views = null;
        if (mediaPagerList != null && mediaPagerList.size() > 0) {
            views = new ArrayList<View>();
            for (Content item : mediaPagerList) {
                View convertView = getActivity().getLayoutInflater().inflate(R.layout.item_content_mode_list, null);
                ContentsAdapterHolder h = new ContentsAdapterHolder();
                h.play = convertView.findViewById(R.id.play);
                h.share = convertView.findViewById(R.id.share);
                h.date = (TextView) convertView.findViewById(R.id.date);
                h.title = (TextView) convertView.findViewById(com.garlavo.android.v7.R.id.title);
                h.image = (ImageView) convertView.findViewById(com.garlavo.android.v7.R.id.image);
                h.play.setOnClickListener(mOnClickListener);
                h.share.setOnClickListener(mOnClickListener);
                convertView.setTag(item);
                NLViews.setText(h.title, item.getTitle());
                h.play.setTag(item);
                // The play button shows only for type 1 items; any other type hides it.
                NLViews.setVisible(h.play, item.getType() == 1);
                h.share.setTag(item);
                NLViews.setVisible(h.share, this.mParams.hasModule(Params.MODULE_SHARE));
                if (this.mParams.hasModule(Params.MODULE_DATE)) {
                    NLViews.setVisible(h.date, true);
                    // The date shows as a humanized offset from the item's computed start time.
                    NLViews.setText(h.date, TimeManager.getDefault().getHumanizedOffset(item.getComputedValues().startDateTimeMillis));
                } else {
                    NLViews.setVisible(h.date, false);
                }
                onShowItemImage(item, h.image);
                convertView.setOnClickListener(onClickListener);
                views.add(convertView);
            }
        }
        return views;
    }

    /**
     * Caches the child lookups of a row, so recycled rows skip findViewById.
     */
    private static final class ContentsAdapterHolder {

        public TextView date;

        public TextView title;

        public View play;

        public View share;

        public ImageView image;

    }

    public class ContentsAdapter extends CommonAdapter<Content> {

        public ContentsAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Content item = (Content) getItem(position);
            ContentsAdapterHolder h;
            if (null == convertView) {
                // A new row inflates the layout for the column mode, caches its children in a
                // holder and sets the button listeners once. A recycled row takes its holder back
                // from the tag.
                int layout = mParams.columns <= 1 ? R.layout.item_content_mode_list : R.layout.item_content_mode_grid;
                convertView = getInflater().inflate(layout, parent, false);
                h = new ContentsAdapterHolder();
                h.play = convertView.findViewById(R.id.play);
                h.share = convertView.findViewById(R.id.share);
                h.date = (TextView) convertView.findViewById(R.id.date);
                h.title = (TextView) convertView.findViewById(com.garlavo.android.v7.R.id.title);
                h.image = (ImageView) convertView.findViewById(com.garlavo.android.v7.R.id.image);
                h.play.setOnClickListener(mOnClickListener);
                h.share.setOnClickListener(mOnClickListener);
                convertView.setTag(h);
            } else {
                h = (ContentsAdapterHolder) convertView.getTag();
            }
            // Every field is rebound on each call because a recycled row may still show the
            // previous item. The item tags on play and share tell the shared click listener which
            // Content was tapped.
            NLViews.setText(h.title, item.getTitle());
            h.play.setTag(item);
            NLViews.setVisible(h.play, item.getType() == 1);
            h.share.setTag(item);
            NLViews.setVisible(h.share, mParams.hasModule(Params.MODULE_SHARE));
            if (mParams.hasModule(Params.MODULE_DATE)) {
                NLViews.setVisible(h.date, true);
                NLViews.setText(h.date, TimeManager.getDefault().getHumanizedOffset(item.getComputedValues().startDateTimeMillis));
            } else {
                NLViews.setVisible(h.date, false);
            }
            onShowItemImage(item, h.image);
            onPostGetContentView(convertView, mParams.columns);
            return convertView;
        }

    }

    /**
     * Defaults without a page: no service, paging 0, one column, date module only, pagerCount 0
     * and no comparator.
     */
    public static class Params {

        /**
         * The module values are bit flags combined with OR, so 3 means date plus share.
         */
        public static final int MODULE_DATE = 1;

        public static final int MODULE_SHARE = 1 << 1;

        public String service;

        public int paging = 0;

        int columns = 1;

        int modules = MODULE_DATE;

        public int pagerCount = 0;

        public Comparator<Content> comparator;

        String primaryMessage;

        String secondaryMessage;

        private Params(Context context, BuiltInConfiguration.Page page) {
            super();
            // A null page keeps every default. Each parsed value uses its current default as the
            // fallback.
            if (page != null) {
                service = page.getParam("service");
                primaryMessage = page.getParam("primaryMessage");
                secondaryMessage = page.getParam("secondaryMessage");
                // maxRows is looked up under the page's service name, not on the page itself.
                paging = ParseUtil.parseInt(ConfigurationManager.NLConfigurations.getParam(service, "maxRows"), paging);
                columns = ParseUtil.parseInt(page.getParam("columns"), columns);
                modules = generateModules(page.getParam("modules"), modules);
                comparator = generateComparator(page.getParam("order"));
                pagerCount = ParseUtil.parseInt(page.getParam("pagerCount"), pagerCount);
            }
            // This runs after all parsing, so columns is at least the minimum_contents_columns
            // resource, with or without a page.
            columns = Math.max(columns, context.getResources().getInteger(R.integer.minimum_contents_columns));
        }

        static Params from(Fragment fragment) {
            final Bundle arguments = fragment.getArguments();
            // getArguments is dereferenced directly, so the fragment must have arguments
            // containing the page key.
            final BuiltInConfiguration.Page page = ConfigurationManager.NLConfigurations.getPage(arguments.getString("com.garlavo.collegesports.intent.extra.PAGE"));
            return new Params(fragment.getActivity(), page);
        }

        public boolean hasModule(int module) {
            // For example, with modules 3, hasModule(MODULE_SHARE) gives 3 & 2 = 2, which is
            // non-zero, so true.
            return (modules & module) != 0;
        }

        private static final int generateModules(String str, int defaultValue) {
            // "share, date" gives 2 | 1 = 3. Unknown tokens are skipped, so a non-blank string
            // with none recognized gives 0 (no modules), not the default. Null or blank keeps the
            // default.
            if (str != null) {
                str = str.trim();
                if (str.length() != 0) {
                    int modules = 0;
                    final String[] splits = str.split(",");
                    for (String split : splits) {
                        split = split.trim();
                        if ("date".equalsIgnoreCase(split)) {
                            modules |= MODULE_DATE;
                        } else if ("share".equalsIgnoreCase(split)) {
                            modules |= MODULE_SHARE;
                        }
                    }

                    return modules;
                }
            }
            return defaultValue;
        }

        private static final Comparator<Content> generateComparator(String str) {
            if (str != null) {
                str = str.trim();
                if (str.length() != 0) {
                    // "date", ignoring case, selects date ordering. Any other value is read as a
                    // type list ranked by position: "videos, articles" gives put(1, 0) and put(0,
                    // 1). An unknown name is not added but still takes its index. Null or blank
                    // returns null.
                    if ("date".equalsIgnoreCase(str)) {
                        return new Content.ContentDateComparator();
                    } else {
                        final Content.ContentTypeComparator comparator = new Content.ContentTypeComparator();
                        final String[] splits = str.split(",");
                        for (int i = 0; i < splits.length; i++) {
                            final String split = splits[i].trim();
                            if ("articles".equalsIgnoreCase(split)) {
                                comparator.put(0, i);
                            } else if ("videos".equalsIgnoreCase(split)) {
                                comparator.put(1, i);
                            } else if ("photos".equalsIgnoreCase(split)) {
                                comparator.put(2, i);
                            }
                        }
                        return comparator;
                    }
                }
            }
            return null;
        }

    }
}
