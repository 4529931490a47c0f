/*
 * Hosts a nested menu. It loads the root DynamicMenu, shows each menu group in a child
 * MenuGroupFragment, and reports selected leaf menus to the host. Picking a group replaces the
 * child fragment and pushes a back-stack entry: the root group's entry has no name, while deeper
 * ones use the "backable" name, so the back label appears only once the user has drilled in. The
 * selection is saved across recreation and, once the root loads, is matched back into the new
 * tree. A pre-processor gets the first chance to handle each selected menu and can consume it.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.android.collegesports.basename.R;
import com.garlavo.collegesports.application.manager.impl.AdvertisementManager;
import com.garlavo.collegesports.assist.AnimationImageFetchingCallback;
import com.garlavo.collegesports.assist.getter.MenuDynamicTextGetter;
import com.garlavo.collegesports.assist.menupreprocessor.MenuPreProcessor;
import com.garlavo.collegesports.assist.menupreprocessor.StadiumReportMenuPreProcessor;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.MenuDP;
import com.garlavo.collegesports.ui.fragment.CSBaseDispatcherFragment;
import com.garlavo.collegesports.util.CommonUtil;
import com.garlavo.common.connection.image.ImageTask;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.application.data.DynamicMenu;
import com.garlavo.framework.application.manager.ConfigurationManager;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;

public class MenuDispatcherFragment extends CSBaseDispatcherFragment implements MenuGroupFragment.FragmentCallback {

    /**
     * Bundle key under which mSelection is saved and restored.
     */
    private static final String EXTRA_MENU = "com.garlavo.collegesports.ui.fragment.impl.MenuFragment.intent.extra.MENU";

    private FragmentCallback mFragmentCallback;

    private MenuDP mDataProvider;

    private MenuPreProcessor mMenuPreProcessor;

    private DynamicMenu mSelection;

    private ViewGroup mHeader;

    private TextView mBack;

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back: {
                    onBackPressed();
                    break;
                }
            }
        }
    };

    /**
     * Loading and error states are ignored; only a result that has children sets up the menus.
     */
    private final CSDataProviderCallback<DynamicMenu> mRootMenuCallback = new CSDataProviderCallback<DynamicMenu>() {
        @Override
        public void onPreExecute(DataProviderStatus status) {

        }

        @Override
        public void onError(DataProviderStatus status) {

        }

        @Override
        public void onPostExecute(DynamicMenu data, DataProviderStatus status) {
            // Setup is skipped when the menu has no children.
            if (data.getChildren() == null) {
                return;
            }
            setMenus(data);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, MenuDP.class);
        // Cleared in onDetach, after which onMenuSelected skips pre-processing.
        mMenuPreProcessor = new StadiumReportMenuPreProcessor();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentCallback = null;
        mDataProvider.destroy();
        mDataProvider = null;
        mMenuPreProcessor = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // This restored selection may come from an older tree; setMenus resolves it against
            // the freshly loaded root.
            mSelection = (DynamicMenu) savedInstanceState.getSerializable(EXTRA_MENU);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_dispatcher, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initComponent(view);

        // The root menu is requested each time the view is created, which rebuilds the selection
        // through setMenus.
        mDataProvider.loadRootMenu(mRootMenuCallback);
    }

    private void initComponent(View view) {
        mHeader = (ViewGroup) view.findViewById(R.id.header);

        mBack = (TextView) view.findViewById(R.id.back);
        mBack.setOnClickListener(mOnClickListener);

        // The ad is shown only when advertisement type 2 is enabled and the configured image URL
        // is not blank. It is fetched with memory caching disabled, and a tap opens the configured
        // adUrl in a browser.
        if (AdvertisementManager.getDefault()
            .isAdvertisementEnabled(2)) {
            String image = ConfigurationManager.NLConfigurations.getUrl("nl.service.menu.ad");
            if (image != null && image.trim().length() != 0) {
                View advertisement = view.findViewById(R.id.advertisement);
                ImageTask task = obtainImageTask();
                task.uri = image;
                task.view = advertisement;
                task.memoryCacheMode = ImageTask.Mode.DISABLED;
                task.callback = AnimationImageFetchingCallback.getInstance();
                fetchImage(task);
                advertisement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String adUrl = ConfigurationManager.NLConfigurations.getParam("nl.service.menu.ad",
                            "adUrl");
                        CommonUtil.openBrower(getActivity(), adUrl);
                    }
                });
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(EXTRA_MENU, mSelection);
    }

    @Override
    public void onMenuSelected(DynamicMenu menu, boolean user) {
        if (menu == null) {
            return;
        }

        // If the pre-processor returns true, it has consumed the menu. Otherwise a menu with
        // children opens as a new group under a "backable" entry, and a leaf becomes the selection
        // with user set to true.
        if (mMenuPreProcessor == null || !mMenuPreProcessor.handler(getActivity(), menu)) {
            if (menu.getChildren() != null) {
                onGroupSelected(menu, false);
            } else {
                onSelectionChanged(menu, true);
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        onFragmentsChanged();
    }

    public DynamicMenu getSelection() {
        return mSelection;
    }

    private void setMenus(DynamicMenu menu) {
        // Finds the saved selection in the new tree; when that yields null, the menu's recommended
        // item is used instead.
        mSelection = DynamicMenu.Helper.find(menu, mSelection);
        if (mSelection == null) {
            mSelection = menu.getRecommend();
        }

        // mSelection already holds this value, so the host is told changed=false and user=false
        // here.
        onSelectionChanged(mSelection, false);

        // The root group is added only when no group fragment exists, so a group restored by the
        // fragment manager is kept.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_menu_group) == null) {
            onGroupSelected(menu, true);
        }
    }

    private void onGroupSelected(DynamicMenu menu, boolean first) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_menu_group, MenuGroupFragment.newInstance(menu));
        transaction.setBreadCrumbTitle(MenuDynamicTextGetter.getInstance().get(menu.getTitle()));
        // The root entry is left unnamed so the back label, which looks only for "backable"
        // entries, stays hidden at the top level.
        if (first) {
            transaction.addToBackStack(null);
        } else {
            transaction.addToBackStack("com.garlavo.collegesports.ui.fragment.CSBaseDispatcherFragment.back_stack.backable");
        }
        transaction.commit();
    }

    private void onSelectionChanged(DynamicMenu selection, boolean user) {
        if (mFragmentCallback != null) {
            // changed is computed before mSelection is overwritten, so it compares against the
            // previous selection; passing the same object yields false.
            mFragmentCallback.onMenuSelected(selection, selection != mSelection, user);
        }

        // Pushes the new selection into each MenuGroupFragment the child manager lists, so their
        // highlighted items agree.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof MenuGroupFragment) {
                    ((MenuGroupFragment) fragment).setSelection(selection);
                }
            }
        }

        mSelection = selection;
    }

    private void onFragmentsChanged() {
        FragmentManager manager = getChildFragmentManager();

        // The back label shows the breadcrumb title of the most recent "backable" entry. With only
        // the unnamed root entry on the stack, the label is hidden and its text is cleared.
        FragmentManager.BackStackEntry entry = FragmentUtil.getLastBackStackEntry(manager,
            "com.garlavo.collegesports.ui.fragment.CSBaseDispatcherFragment.back_stack.backable");
        if (entry != null) {
            mBack.setVisibility(View.VISIBLE);
            mBack.setText(entry.getBreadCrumbTitle());
        } else {
            mBack.setVisibility(View.GONE);
            mBack.setText(null);
        }

        // The header is hidden when none of its children is visible, for example when the back
        // label has just been hidden.
        if (mHeader != null) {
            boolean visible = false;
            for (int i = 0, n = mHeader.getChildCount(); i < n; i++) {
                if (mHeader.getChildAt(i).getVisibility() == View.VISIBLE) {
                    visible = true;
                    break;
                }
            }

            mHeader.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        // After back navigation, the current selection is reapplied to whichever group fragment is
        // now showing.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment_menu_group);
        if (fragment instanceof MenuGroupFragment) {
            ((MenuGroupFragment) fragment).setSelection(mSelection);
        }
    }

    public interface FragmentCallback {
        void onMenuSelected(DynamicMenu menu, boolean changed, boolean user);
    }
}
